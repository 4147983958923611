/*
 * Passive component that only stores events delivered to it: resume appends to curEventItems under
 * the object's lock and getEventItem removes the oldest, giving first-in first-out order.
 */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.is.interfaces.IOutputView;

public abstract class EventHandler extends ContactComponent{

	public EventHandler(String name, IOutputView view) throws Exception {
		super(name, view);
	}
	public EventHandler(String name, boolean withGui) throws Exception {
		super(name, withGui);
	}

	@Override
	public boolean isPassive() {
		return true;
	}

	/**
	 * Reports true whatever the terminated and waiting fields hold; isWaiting below does the same.
	 */
	@Override
	public boolean isTerminated() {
		return true;
	}

	@Override
	public boolean isWaiting() {
		return true;
	}

	@Override
	public void terminate() throws Exception {

	}

	@Override
	public void setWaitMode() { waiting = true;}

	@Override
	public synchronized void resume(IEventItem ev) {
		curEventItems.add(ev);
	}
	
	@Override
	protected void initGui() throws Exception {
	}
	
	
	public boolean hasEventsToHandle(){
		if( curEventItems.size() > 0 ) return true;
		else return false;
	}
	protected synchronized IEventItem getEventItem() throws Exception{
		// Returns null on an empty queue instead of throwing.
		if( curEventItems.size() == 0 ) return null;
		return curEventItems.remove(0);
	}

}
