/*
 * Base for named components that print status lines and join njs's event wait queue. Each
 * constructor takes the next value of the static cid counter, appends it to the given name and
 * fetches njs from NodejsLike.getNodejsLike(null). One constructor may build a GUI through
 * initGui; the other takes an output view instead. Subclasses supply the job, the status queries
 * and resume, and share curEvItem and curEventItems for the events delivered to them.
 */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.is.interfaces.IBasicEnvAwt;
import it.zenvetec.is.interfaces.IOutputView;

import java.util.Hashtable;
import java.util.Vector;

public abstract class ContactComponent implements IContactComponent{
	/**
	 * Shared by every ContactComponent subclass, so ids count up across all of them: if the first
	 * component built is named "h" it becomes "h1", and the next one built gets its own name plus
	 * 2.
	 */
	protected static int cid = 0;
	protected String name        = "";
	protected IOutputView view   = null;  
	protected INodejsLike njs;
	protected long timeOfLastEvent   = 0;
	protected Hashtable<String,Long> lastMsgRdMemo = new Hashtable<String,Long>();
	protected String curInputMsg = "";
	protected String curstate = "default";
	protected boolean endStateControl = false;
	protected IEventItem curEvItem     = null;
	protected Vector<IEventItem> curEventItems    = new Vector<IEventItem>();
	protected int myCid = 0;
	protected IBasicEnvAwt env      =  null;
	protected boolean getEventResult = false;
	protected boolean terminated = false;
	protected Exception curException;
	protected boolean waiting    = false;

	public ContactComponent(String name, boolean withGui) throws Exception{
		this.myCid = ++cid;
		this.name = name + myCid;
		njs = NodejsLike.getNodejsLike(null);
		if( withGui ) this.initGui();
	}
	public ContactComponent(String name, IOutputView view) throws Exception{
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
		// Pads m with spaces to 50 characters: a 30-character prefix gets 20 spaces, while a
		// 60-character one, where n is negative, gets 61 spaces instead.
		final int n = dim - m.length();
		byte[] spaces = n < 0 ?
				new byte[m.length()+1] : new byte[n ];
		for(int i  = 0; i < spaces.length; ++i){  spaces[i] = 32; }
		return m + new String(spaces);
	}

	protected void waitForEvent( String evId ) throws Exception{
		njs.insertInEventWaitQueue(this, evId);
	}
 
}
