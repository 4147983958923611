/*
 * Repeats the naming, output and waiting logic of ContactComponent and adds a polling path built
 * on one CheckEventsHandler per component. registerTaskForevent creates that handler on first use
 * and adds later ids to it. The handler queues matching events, and eventQuery and onEventQuery
 * move them into curEvItem. Its cid counter is separate from the one in ContactComponent.
 */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.is.interfaces.IBasicEnvAwt;
import it.zenvetec.is.interfaces.IOutputView;

import java.util.Hashtable;
import java.util.Vector;

public abstract  class CopyOfContactComponent implements IContactComponent {
	protected static int cid = 0;
	protected String name = "";
	protected IOutputView view = null;  
	protected INodejsLike njs;
	protected long timeOfLastEvent = 0;
	protected Hashtable<String,Long> lastMsgRdMemo = new Hashtable<String,Long>();
	protected String curInputMsg = "";
	protected String curstate = "default";
	protected boolean endStateControl = false;
	protected IEventItem curEvItem = null;
	protected Vector<IEventItem> curEventItems = new Vector<IEventItem>();
	protected int myCid = 0;
	protected IBasicEnvAwt env = null;
	protected boolean getEventResult = false;
	protected boolean terminated = false;
	protected Exception curException;
	protected boolean waiting = false;
	/**
	 * Null until the first registerTaskForevent; eventQuery and onEventQuery report nothing while
	 * it is null.
	 */
	protected CheckEventsHandler checkEvH = null;

	public CopyOfContactComponent(String name, boolean withGui) throws Exception{
		this.myCid = ++cid;
		this.name = name + myCid;
		njs = NodejsLike.getNodejsLike(null);
		if( withGui ) this.initGui();
	}
	public CopyOfContactComponent(String name, IOutputView view) throws Exception{
		this.myCid = ++cid;
		this.name = name + myCid;
		njs = NodejsLike.getNodejsLike(null);
		this.view = view;
	}

	public abstract void doJob() throws Exception;
	public abstract boolean isPassive();
	public abstract void terminate() throws Exception;
	public abstract boolean isTerminated();
	public abstract boolean isWaiting();
	public abstract void setWaitMode( );
	public abstract void resume( IEventItem ev );
	
	

	public String getName(){
		return name;
	}
	
	public int getCid(){
		return myCid;
	}
	
	protected abstract void initGui() throws Exception;
	
	
	protected void showMsg(String msg){
		final String mPrefix = ">>> " + getName()+ " (" + curstate + ", TG=" + njs.getLocalTime().getTime() + ")";
		final String msgOut  = 
			align( mPrefix ) + "|| " + msg;
		if( view != null )
			view.addOutput(msgOut);
		else
			System.out.println( msgOut );
	}
	
	
	protected void resetCurVars(){
		curEvItem = null;
	};

	protected String align( String m ){
		final int dim = 50;
		final int n = dim - m.length();
		byte[] spaces = n < 0 ?
				new byte[m.length()+1] : new byte[n ];
		for(int i  = 0; i < spaces.length; ++i){  spaces[i] = 32; }
		return m + new String(spaces);
	}

	protected void waitForEvent( String evId ) throws Exception{
		njs.insertInEventWaitQueue(this, evId);
	}
 

	
	
	
	
	protected void registerTaskForevent(  String evId ) throws Exception{
		// The handler's constructor already registers evId, so only later ids go through
		// registerFor; the handler is built without a GUI.
		if( checkEvH != null ) checkEvH.registerFor(evId);
		else checkEvH = new CheckEventsHandler(njs, evId, this, "checkEvH", false);
	}
	
	/**
	 * checkEvH stays, so the other registered ids keep working.
	 */
	protected void unregisterTaskForevent(  String evId ) throws Exception{
		if( checkEvH != null ) checkEvH.unregisterFor(evId);
	}
	
	
	protected IEventItem eventQuery( String evId ) throws Exception{
		if( checkEvH == null ) return null;
		// Null when no queued event has this id; otherwise the first matching event is removed
		// from the handler's queue.
		curEvItem = checkEvH.getEvent(evId);
		return curEvItem;
	}
	protected boolean onEventQuery( String stateName, String evId ) throws Exception{
		// stateName is not used.
		return onEventQuery( evId );
	}	
	protected boolean onEventQuery( String evId ) throws Exception{
		if( checkEvH == null ) return false;
		// An event already held in curEvItem with this id counts without taking another from the
		// queue, so repeated calls consume only one event until resetCurVars clears it.
		if( curEvItem != null && curEvItem.getEventId().equals(evId) ) return true;
		// Otherwise the first queued match is moved into curEvItem.
		if( checkEvH.checkForEvent( evId ) >= 0 ){
			curEvItem = checkEvH.getEvent(evId);
			return true;
		}else return false;
	}

	
	
	

}
