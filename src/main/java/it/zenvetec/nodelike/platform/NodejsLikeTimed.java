package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;

import java.util.Iterator;
import java.util.Vector;

/**
 * Kernel machinery for reactive event-driven systems<br>
 * After that an instance of (a subclass of) this class becomes 'current'
 * it supports the handling of ContactComponents,
 * defined through a computational model which is based on states.<br>
 * The ContactComponent directly activated implements the method doJob.
 */

public class NodejsLikeTimed extends NodejsLike {

	/**
	 * These fields hide the base-class fields with the same names. Methods written here use these
	 * lists. Inherited methods such as componentsToRun use the base ones.
	 */
	protected Vector<IEventItem > timeTickQueue = new Vector<IEventItem>();	
	protected Vector<IEventItem > events = new Vector<IEventItem>();   
	
	/**
	 * Constructor
	 */
	public NodejsLikeTimed(){
		super();
	}
	


	@Override
	public void mainLoop() throws Exception{

		System.out.println("\t\t%%% "+ getName()+ "("+ curTime+ ") > "+"STARTS "     + 
						" runQueue("+  runQueue.size()+")"   +
					   	" eventWaitQueue("+  eventWaitQueue.size()+")" +
						" timeTickQueue("+  timeTickQueue.size()+")" +
						" eventQueue("+  eventQueue.size()+")" +
						" events("+  events.size()+")"
				);

		// Ends only when nothing is runnable, no events are queued, no timeouts are pending and
		// external events are off. If only external events remain enabled, it blocks in
		// waitForexternalEvent until notified, unless an event came in after the check.
		while( true ){
			int sizeRun    = runQueue.size();
			int sizeEvents = eventQueue.size();
			if(  sizeRun == 0 && sizeEvents == 0 ){
				if( timeTickQueue.size() == 0 && withExternalEvents ){
					waitForexternalEvent();
				}
				else if( timeTickQueue.size() == 0 ){
					System.out.println("\t\t%%% "+ getName()+ "("+ curTime+ ") > "+"ENDS "     + 
						   " runQueue("+  runQueue.size()+")"   +
						   " eventWaitQueue("+  eventWaitQueue.size()+")"          +
						   " timeTickQueue("+  timeTickQueue.size()+")"          +
						   " eventQueue("+  eventQueue.size()+")" +
						   " events("+  events.size()+")"
								);
					return;
				}
			}
			// Post-increment: the first step is stamped 0, unlike the base loop.
			localTime =  new LocalTime( curTime++);
			elabEventWaitQueue();
			// Events left over after one dispatch pass are discarded every step.
			eventQueue = new Vector<IEventItem>();   //CLEAN
			if( runQueue.size() > 0 ) executeAComponent();  //A step may have nothing to run
			checkIfManage();
			updateDelayed();
		}
	}
	
	@Override
	protected synchronized void waitForexternalEvent() throws Exception{
		trace(" --- WAIT --- " );
		if( eventQueue.size() == 0 ) this.wait();
	}

	@Override
	protected void updateDelayed(){
		Iterator<IEventItem>  iter =  timeTickQueue.iterator();
		while( iter.hasNext() ){
			IEventItem evit = iter.next();
			long dt = evit.getTime();
			if( dt > 0   ){
				evit.decTime();
			}else{ 
				evit.getSubj().resume(evit); 
				trace("inserted in the runQueue "+evit.getSubj().getName() );
				insertInRunQueue( evit.getSubj() );
				iter.remove();  //Only the entries that fired
			}
			
		}
	}
	
	
	@Override
	public void setTimeout(IContactComponent subj, int dt){
		subj.setWaitMode();
		timeTickQueue.add(new EventItem("timeout","",dt,subj));
		trace("AFTER setTimeout:"  );
	}
	
	@Override
	protected void removeFromTimeTickQueue(IEventItem evit){
		timeTickQueue.remove(evit);
		evit.getSubj().resume(evit);
	}  
	
	@Override
	protected String getName(){
		 return "NodejsLikeTimed";
	}
	
}
