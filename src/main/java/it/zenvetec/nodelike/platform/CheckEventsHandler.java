/*
 * Collects events of chosen ids for another component so that component can poll for them. Each id
 * is recorded once in myevents and handed to njs through insertInEventHandlerWaitQueue. Delivered
 * events arrive through resume and build up in curEventItems in arrival order. getEvent and
 * checkForEvent find the first queued event with a given id, and getEvent also removes it.
 */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.event.interfaces.INodejsLike;

import java.util.Iterator;
import java.util.Vector;

public class CheckEventsHandler extends EventHandler{
protected IContactComponent mySubj;
/**
 * Hides the inherited njs: registration uses this one, passed to the constructor, while showMsg in
 * the superclass reads the inherited one.
 */
protected INodejsLike njs ;
protected Vector<String> myevents = new Vector<String>();
	
public CheckEventsHandler(INodejsLike njs, String evId, IContactComponent subj, String name, boolean withGui) throws Exception{
		super(name, withGui);
		this.njs = njs;
		mySubj = subj;
		// Runs after njs is assigned, because registerFor calls it.
		registerFor( evId);  

	}
 
	public void registerFor(String evId){
		if( ! isAlreadyRegistered(evId) ){
			myevents.add(evId);
			njs.insertInEventHandlerWaitQueue(this, evId);
		}
	}
	
	public void unregisterFor(String evId) throws Exception{
		if( isAlreadyRegistered(evId) ){
			myevents.remove(evId);
			njs.removeFromEventHandlerWaitQueue(this, evId);
		}
	}

	protected boolean isAlreadyRegistered(String evId) {
		Iterator<String> it1 = myevents.iterator();
		while( it1.hasNext() ){
			String evid = it1.next();
			if( evid.equals(evId) ) return true;
		}
		return false;
	}
	
	
	public void doJob() throws Exception {
	}

	public IEventItem getEvent( String evId ){
		if(  curEventItems.size() > 0 ) 
		{
			// Index of the first match: with a queue of a, b, a, getEvent("a") removes index 0 and
			// leaves b, a.
			int n = checkForEvent(evId);
			if ( n < 0) return null;
			curEvItem = curEventItems.remove(n);
			return curEvItem;
		}else return null;
	}

	public synchronized int checkForEvent(String evId){
		int n = 0;
		Iterator<IEventItem> itQ = curEventItems.iterator();
		while( itQ.hasNext() ){
			IEventItem curEv = itQ.next();
			if ( curEv.getEventId().equals( evId )) return n;
			else n++;
		}
		return -1;
	}

	
	public void resume(IEventItem ev ){
		curEventItems.add(ev);
	}

	
	public int getQueueSize(){ return curEventItems.size(); }
	
	protected int checkIfStored(String evId){
		Iterator<IEventItem> it1 = curEventItems.iterator();
		int n = 0;
		while( it1.hasNext() ){
			IEventItem ev1 = it1.next();
			if( ev1.getEventId().equals( evId )) return n;
			++n;
		}
		return -1;
	}
	
	protected void outMsg( String msg ){
		showMsg( "\t§§§ for " + mySubj.getName() + " " +   msg );
	}


}
