package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;

import java.util.Iterator;

/**
 * Kernel machinery for reactive event-driven systems<br>
 * After that an instance of (a subclass of) this class becomes 'current'
 * it supports the handling of ContactComponents,
 * defined through a computational model which is based on states.<br>
 * The ContactComponent directly activated implements the method doJob.
 */

public class NodejsLikeEventstore extends NodejsLike {
	
	/*
	 * WAIT
	 */
	@Override
	public void waitForEvent(IContactComponent component, String ev, long time)  throws Exception{
		String event = getEventMsg(component,ev,time);
		// The component is queued as a waiter only when no matching stored event exists.
		if( event == null ){ // else the event has already been delivered to the component
			insertInEventWaitQueue(component,ev);
		}
	}

	/*
	 * RAISE EVENT
	 */
	
	@Override
	public synchronized void raiseEvent(IContactComponent emitter, String id, String msg) throws Exception {
		super.raiseEvent(emitter, id, msg);
		// Must follow super, which sets currentEvent. The events list keeps every raised event,
		// and nothing here removes them.
		events.add(currentEvent);	
	}
	
	
	/*
	 * HELPER
	 */
	 
	@Override
	public String getEventMsg(IContactComponent component, String id, long lastTime) throws Exception{
		IEventItem evitem = getEvent(component, id, lastTime);
		if( evitem != null) return evitem.getMsg();
		return null;		
	}
	
	@Override
	public IEventItem getEvent(IContactComponent component, String id, long lastTime) throws Exception{
		Iterator<IEventItem>  iter =  events.iterator();
		while( iter.hasNext() ){
			IEventItem evit = iter.next();
			if( evit.getTime() > lastTime && evit.getEventId().equals(id) ){
				trace("getEventMsg SUCCESS: " ,false);
				removeFromEventWaitQueue(evit,component);
				return evit;
			}
		}
		return null;
	}
	
	
	protected void removeFromEventWaitQueue(IEventItem ev, IContactComponent subj){
		subj.resume(ev);
		IEventItem found = null;
		for( IEventItem evit : eventWaitQueue ){
			if( evit.getEventId().equals(ev.getEventId()) && evit.getSubj() == subj  ){
				found = evit;
				trace("removeFromEventWaitQueue " + evit.getEventId()+" subj=" + evit.getSubj() ,false);
				break;
			}
		}
		if( found != null){
			eventWaitQueue.remove(found);
		}
	}

	@Override
	protected String getName(){
		 return "NodejsLikeEventstore";
	}
	
}
