/*
 * Abstract base for passive components that the kernel steps by calling doJob. The main loop reads
 * the waiting and terminated flags to decide whether to run a task again. resume delivers an event
 * item, preferring one fetched from a CheckEventsHandler that is created lazily on the first
 * registration. Subclasses then read events through onEventQuery and getEventItem.
 */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.is.interfaces.IMessage;
import it.zenvetec.is.interfaces.IOutputView;

/**
 *
 * The base class for a task component.
 * A task component is associated with an event handling machinery.
 */
public abstract class TaskComponent extends ContactComponent {
	protected CheckEventsHandler checkEvH= null;
	
	public TaskComponent(String name,  IOutputView outView)	throws Exception {
		super(name, outView);
	}

	public TaskComponent(String name, boolean withGui)	throws Exception {
		super(name,  withGui);
	}
	
	public void setName(String name) {
		this.name = name;		
	}

	@Override
	public String getName() {
		return name;
	}
	
	//DESIGN GUIDE
	//The following method must be defined by the subclass
	@Override
	public abstract void doJob() throws Exception;
	
	@Override
	public  boolean isPassive(){
		return true;
	}
	
	@Override
	public void terminate() throws Exception{
		resetCurVars();
		terminated=true;
	}
	
	
	@Override
	public boolean isTerminated(){
		return terminated;
	}
	
	
	@Override
	public boolean isWaiting(){
		return waiting;
	}
	
	@Override
	public void setWaitMode(){
		waiting = true;
	}	
	
	//Here we want to know which type of event has arrived
	
	@Override
	public void resume(IEventItem ev){
		try{
			// Asks the handler for an item with this event id first; only if none comes back is
			// the kernel's own event item kept.
			curEvItem = eventQuery( ev.getEventId() ); 
			if( curEvItem == null ) curEvItem = ev; //FOR EVENT
			// Clearing waiting lets the main loop put the task back in its run-again queue after
			// this step.
			waiting = false;
			endStateControl = false;
		}catch( Exception e ){ e.printStackTrace();} 
	}	
	
	protected IEventItem getEventItem(){
		// Hands the item out once: a second call returns null until resume or onEventQuery sets it
		// again.
		IEventItem evItem = curEvItem;
		curEvItem = null;
		return evItem;
	}
	
	protected void registerTaskForevent(String evId) throws Exception{
		if( checkEvH != null ) checkEvH.registerFor(evId);
		else checkEvH = new CheckEventsHandler(njs,  evId,this, "checkEvH",false) ;
	}
	
	
	protected void unregisterTaskForevent(String evId) throws Exception{
		if( checkEvH != null ) checkEvH.unregisterFor(evId);
	}
	
	protected IEventItem eventQuery(String evId )  throws Exception{
		if( checkEvH == null  ){
			return null;
		}
		// Overwrites curEvItem, even with null.
		curEvItem = checkEvH.getEvent(evId);
		return curEvItem;
	}	
	
	protected boolean onEventQuery(String stateName, String evId )  throws Exception{
		return onEventQuery(evId);
	}
	
	protected boolean onEventQuery(String evId )  throws Exception{
		if( checkEvH == null  ){
			return false;
		}
		// A current item with the same id answers true without asking the handler again.
		if( curEvItem != null )
			if( curEvItem.getEventId().equals(evId) )  return true;
		if( checkEvH.checkForEvent(evId) >= 0 ){ //The CheckEventsHandler has been notified
			curEvItem = checkEvH.getEvent(evId);
			return true;
		}
		return false;
	}

	public void showMessage(String comment, IMessage m){
		if( m != null ){
			String msgEmitter = m.msgEmitter( );  	
			String msgId      = m.msgId();
			String msgContent = m.msgContent();
			String msgNum     = m.msgNum();
			showMsg( getName() + " " + comment + ": " + m + "\n\t" +
					 "msgEmitter=" + msgEmitter + 
					 " msgId=" + msgId + 
					 " msgContent=" + msgContent +
					 " msgNum=" + msgNum 
			);
		}
	}
	
}
