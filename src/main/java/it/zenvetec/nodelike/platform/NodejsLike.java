package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.event.interfaces.ILocalTime;
import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.is.interfaces.IOutputView;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Kernel machinery for reactive event-driven systems<br>
 * After that an instance of (a subclass of) this class becomes 'current'
 * it supports the handling of ContactComponents,
 * defined through a computational model which is based on states.<br>
 * The ContactComponent directly activated implements the method doJob.
 */

public class NodejsLike implements INodejsLike {
	/**
	 * Shared current kernel. createBasic, createEventstore, createTimed and getNodejsLike create an
	 * instance only while this is null. Once it is set, every later call returns that instance and
	 * ignores its argument and the requested kind.
	 */
	protected static INodejsLike njs = null;
	protected  boolean debug  = false;  //VERBOSE MODE
	
	protected  long tStart = 0;
	protected  long tEnd = 0;
	
	protected IContactComponent currentsubj;      //The activated ContactComponent
	
	public boolean updateByCheck=false;
	protected long curTime = 0;    //A virtual time-stamp, starting from 0
	protected ILocalTime localTime;  //Based on curTime
	
	protected Hashtable<String,Long> timers = new Hashtable<String,Long>();
	
	protected Vector<IEventItem > eventWaitQueue      = new Vector<IEventItem>();    //Contains EventItem("name", ..) for each component of type CW in WAIT state 
	protected Vector<IEventItem > eventHandlerWaitQueue  = new Vector<IEventItem>(); //Contains EventItem("name", ..) for each component of type handler in WAIT state 
	protected Vector<IContactComponent> runQueue = new Vector<IContactComponent>();            //Ready to be executed
	protected Vector<IContactComponent> runAgainQueue = new Vector<IContactComponent>();
	protected Vector<IEventItem>  eventQueue = new Vector<IEventItem>();                  //Contains incoming events
	protected Vector<IEventItem > timeTickQueue = new Vector<IEventItem>();
	protected Vector<IEventItem > events = new Vector<IEventItem>();       //For the eventstore version
	
	protected IEventItem currentEvent; //The last raised event
	
	protected boolean withExternalEvents = false;        //When set, the main loop waits for events from external systems (e.g. GUI) 
	
	protected IOutputView outView = null;        //Where the traces are shown (System.out if null) 
	
	protected Runtime runtimeEnv = Runtime.getRuntime();
	/**
	 * Constructor
	 */
	public NodejsLike(){
		try {
			localTime =  new LocalTime(curTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public NodejsLike(IOutputView outView){
		this();
		this.outView = outView;
	}
	
	public static INodejsLike createBasic(IOutputView outView){
		if( njs ==null ) njs = new NodejsLike(outView);	
		return njs;
	}
	public static INodejsLike createEventstore(){
		if( njs ==null ) njs = new NodejsLikeEventstore();	
		return njs;
	}
	public static INodejsLike createTimed(){
		if( njs ==null ) njs = new NodejsLikeTimed();	
		return njs;
	}
	
	public static INodejsLike getNodejsLike(IOutputView outView){
		if( njs == null ) njs = NodejsLike.createBasic(outView);
		return njs;	
	}

	public void setVerboseMode(){
		debug = true;
	}

	/**
	 * Insert a subject in the run queue.
	 * 
	 * @param subj - the subject
	 */
	public void insertInRunQueue(IContactComponent subj ){
		insertInRunQueue(runQueue,subj,true);
	}
	protected void insertInRunQueue(Vector<IContactComponent> queue, IContactComponent subj ){
		insertInRunQueue(queue,subj,true);
	}

	/**
	 * An EventHandler not yet in runQueue is added whatever its state. Any other component,
	 * including a handler already in runQueue, is added only if it is not terminated and
	 * stillWaiting is true. The duplicate check always looks at runQueue, even when queue is
	 * runAgainQueue.
	 */
	protected synchronized void insertInRunQueue(Vector<IContactComponent> queue, IContactComponent subj, boolean stillWaiting ){
		if( subj instanceof EventHandler && !alreadyInRunQueue( subj)){
			queue.add(subj); //Add always an EventHandler
		}
		else if( ! subj.isTerminated() ){
			if( stillWaiting )queue.add(subj);
		}
	}	
	
	@Override
	public synchronized void insertInEventWaitQueue(IContactComponent subj, String ev ){
		subj.setWaitMode();
		if( ! isInEventWaitQueue(subj,ev)) eventWaitQueue.add(new EventItem(ev,"dummy",0,subj)); 
	}
	
	@Override
	public synchronized void insertInEventHandlerWaitQueue(IContactComponent subj, String ev ){
		// Not deduplicated: registering the same handler twice makes it resume twice per event.
		eventHandlerWaitQueue.add(new EventItem(ev,"dummy",0,subj)); 
	}
	@Override
	public synchronized void removeFromEventHandlerWaitQueue(IContactComponent subj, String ev ) throws Exception { 
		if( ! (subj instanceof EventHandler)) throw new Exception ("The component to remove form eventHandlerWaitQueue is not an handler");
		trace("removeHandler for event:" + ev, false );
		IEventItem evitFound = null;
		for( IEventItem evit : eventHandlerWaitQueue ){
			if(  evit.getEventId().equals(ev) ){
				if( evit.getSubj() == subj){
					evitFound = evit;
					break;
				}
			}
		}
		if( evitFound != null) eventHandlerWaitQueue.removeElement(evitFound);
	}
	
	protected boolean alreadyInRunQueue(IContactComponent subj){
		for( IContactComponent subjInQueue : runQueue){
			if( subj == subjInQueue ) return true;
		}
		return false;
	}

	/**
	 * Raise an event (== insert in the event queue) and wake up
	 * the main loop if it is waiting for external events
	 * 
	 * @param emitter the component that raises the event
	 * @param id name of the event
	 * @param msg content of the event
	 */
	public synchronized void raiseEvent(IContactComponent emitter, String id, String msg) throws Exception{
		trace("raiseEvent.. " + id, true);
		// Raising "endExternal" lets the main loop end once nothing is left to run.
		if( id.equals("endExternal") ){
			withExternalEvents = false;
		}
		currentEvent = new EventItem(id,msg,localTime.getTime(),emitter);
		eventQueue.add(currentEvent);
		this.notifyAll();
	}
	
	@Override
	public ILocalTime getLocalTime() {
		return localTime;
	}

	/*
	 * Times
	 */
		
		public void startTimer(String timerName){
			long tStart = Calendar.getInstance().getTimeInMillis();
			timers.remove(timerName);
			timers.put(timerName, tStart);
		}
		

		/**
		 * Runs on its own thread. After dt milliseconds it raises eventName with a null emitter
		 * and message "expired".
		 */
		public void startAlarmClock(final String eventName, final int dt) {
			new Thread(){
				public void run(){
					try {
						Thread.sleep(dt);
						raiseEvent(null, eventName,"expired");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
 		}

		/**
		 * An unknown timerName makes timers.get return null, and unboxing it throws
		 * NullPointerException.
		 */
		public String getElapsedTime(String timerName){
			
			long tEnd = Calendar.getInstance().getTimeInMillis();
			return getTime(tEnd-timers.get(timerName));
		}

		public long getTimerVal(String timerName){
			long tEnd = Calendar.getInstance().getTimeInMillis();
			return tEnd-timers.get(timerName);
		}

		/**
		 * Splits exectime into hours, minutes, seconds and milliseconds. For
		 * example, 1500 gives "1500|0:0:1:500" and 75000 gives "75000|0:1:15:0".
		 */
		public String getTime(long exectime){
			long hr   = exectime / 3600000L;
			long min  = (exectime / 60000L) % 60;
			long sec  = (exectime / 1000L) % 60;
			long msec = exectime % 1000L;
			return "" + exectime + 
					"|"             + (hr)    +
					":"             + (min)   +
					":"             + (sec)   + 
					":"             + (msec) ;
		}	
		protected void showExecutionTime() {
			tEnd = Calendar.getInstance().getTimeInMillis();
			long exectime = tEnd-tStart;
			trace( getTraceMsg("ELAPSED TIME " + getTime(exectime),false) );
		}
	
	/*
	 * Loop
	 */
	public void startMainLoop(){
		// Makes sure the shared kernel exists. The loop itself runs on this instance.
		getNodejsLike(null);
		new Thread(){
			public void run(){
				try {
					mainLoop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void mainLoop() throws Exception{
		trace( getTraceMsg("STARTS ", true) );

		tStart = Calendar.getInstance().getTimeInMillis();

		do{
			// Each round has these steps. Ready components run until runQueue drains, with pending
			// events dispatched after each one. Timeouts then advance one tick. Tasks that are
			// still ready rejoin runQueue only at the end of the round.
			runAgainQueue.clear();
			
			elabEventWaitQueue();
			
			while( runQueue.size() > 0 ){ //At least a ContactComponent is ready to be executed
				// Rebuilt before each step so that events raised inside doJob carry this step's
				// stamp. The first step is stamped 1.
				localTime =  new LocalTime( ++curTime);
				executeAComponent();
				checkIfManage();
				// A task that is neither terminated nor waiting gets another turn next round.
				// Putting it in runAgainQueue rather than runQueue keeps the inner loop from
				// starving the timeouts.
				if( currentsubj instanceof TaskComponent &&
					! currentsubj.isTerminated() && 
					! currentsubj.isWaiting() )
						insertInRunQueue(runAgainQueue, currentsubj);
				elabEventWaitQueue();
			}

			trace( "mainLoop eventWaitQueue " + eventWaitQueue.size(),true );
			elabEventWaitQueue();
			updateDelayed();
			
			runQueue.addAll(runAgainQueue);
			runAgainQueue.clear();

		} while( componentsToRun() );
		
		// Events still undispatched when the loop ends are discarded.
		eventQueue = new Vector<IEventItem>();   //CLEAN events
		
		showExecutionTime();
	
		trace( getTraceMsg("ENDS ", true) );
	}
	
	//Memory management
	protected int nManage = 1;
	protected final int limit = 150000;
	
	protected void checkIfManage(){
		// memManage runs when curTime is 149999, 299999, and so on.
		if( curTime % limit == limit-1  ) {
			nManage++;
			memManage();
		}
	}

	/**
	 * With an empty runQueue there are three cases. If no timeouts are pending and external events
	 * are enabled, it blocks until notified, unless an event is already queued, and then keeps
	 * looping. If timeouts are pending, it keeps looping so they can count down. Otherwise the loop
	 * ends.
	 */
	protected synchronized boolean componentsToRun() throws Exception{
		int sizeRun = runQueue.size();
		if( sizeRun == 0){
			if( timeTickQueue.size() == 0 && withExternalEvents   ){
 				trace("componentsToRun waitForexternalEvent ",true);
				if( eventQueue.size() == 0 ) waitForexternalEvent();
				return true;
			}
			else if( timeTickQueue.size() != 0 ){
				return true;
			}
			return false; //No component to run, not ticks to measure, no one raiser...
		}
		if( sizeRun > 0){ 
			return true; 
		}
	return false;
	}
	
	
	protected synchronized void waitForexternalEvent() throws Exception{
		this.wait();
	}
	
	/**
	 * A timeout set with dt fires on the (dt+1)-th call. For dt=2 the calls give 2→1, 1→0, and the
	 * third call resumes the component.
	 */
	protected void updateDelayed(){
		Vector<IEventItem> newtimeTickQueue = new Vector<IEventItem>();
		
		for( IEventItem evit : timeTickQueue ){
			long dt = evit.getTime();
			if( dt > 0 ){
				evit.decTime();
				newtimeTickQueue.add(evit);
			}else{ 
				evit.getSubj().resume(evit); 
				insertInRunQueue( evit.getSubj() );
			}
			timeTickQueue = newtimeTickQueue;
		}
	}
	
	
	public synchronized void setTimeout(IContactComponent subj, int dt){
		subj.setWaitMode();
		timeTickQueue.add(new EventItem("timeout","",dt,subj));
	}
	
	protected void removeFromTimeTickQueue(IEventItem evit){
		timeTickQueue.remove(evit);
		evit.getSubj().resume(evit);
	}  
	
	/**
	 * Execute the first subject of the run queue. The state activated will execute to exhaustion, 
	 * i.e. it cannot be interrupted. The event item handled 
	 * is stored as a field of the subject and will be get through currentEvItem().
	 */
	protected void  executeAComponent()  throws Exception{
		currentsubj = getFromRunQueue() ;
		trace("executeAComponent "+ currentsubj.getName(), true );
		currentsubj.doJob();
	}
	
	
	/**
	 * Events are taken in arrival order until one of them resumes something. An event matching no
	 * handler and no waiter is removed and lost. Later events stay queued for the next call.
	 */
	protected synchronized void elabEventWaitQueue() throws Exception{
		//Resume first possibly blocked Handlers
		boolean resumed = false;
		while( !resumed && eventQueue.size() != 0){
			IEventItem curEvent = eventQueue.remove(0);
			trace("elabEventWaitQueue curEvent:" + curEvent.getEventId(), true );
			Iterator<IEventItem> iterEWQ = eventWaitQueue.iterator();
			resumed = resumeHandlers( curEvent) > 0;
			//Resume the first available subject...
			while( iterEWQ.hasNext() ){
				IEventItem curWaiting = iterEWQ.next();
				// Only the first waiter for the event is resumed. Other waiters on the same id
				// stay in the queue for later occurrences.
				if( curWaiting.getEventId().equals( curEvent.getEventId() )   	){
					IContactComponent subj = curWaiting.getSubj();
					// Read before resume, which may clear the wait flag. The component is queued
					// only if it was waiting.
					boolean stillWaiting = subj.isWaiting();
					subj.resume(curEvent);
					insertInRunQueue(runQueue, curWaiting.getSubj(), stillWaiting );
					resumed = true;
					break;
				}
			}
		}
		//Keep only the subjects that are still waiting
		Iterator<IEventItem> iterEWQ = eventWaitQueue.iterator();
		// Drops the entries whose components are no longer waiting, including the ones just
		// resumed.
		Vector<IEventItem> tempeventWaitQueue  = new Vector<IEventItem>();
		while( iterEWQ.hasNext() ){
			IEventItem curEv = iterEWQ.next();
			if( curEv.getSubj().isWaiting()) tempeventWaitQueue.add(curEv) ;
		}
		eventWaitQueue = tempeventWaitQueue;
	}
	
	protected boolean isInEventWaitQueue(IContactComponent subj, String evId){
		Iterator<IEventItem> iterEWQ = eventWaitQueue.iterator();
		while( iterEWQ.hasNext() ){
			IEventItem curEv = iterEWQ.next();
			if( curEv.getEventId().equals( evId) && curEv.getSubj() == subj  ) return true;
		}
		return false;
	}
	

	
	/**
	 * Every handler registered for the event is resumed. Handlers stay registered, so they fire
	 * again on every later occurrence.
	 */
	protected synchronized int resumeHandlers(IEventItem ev) {
		int numOfResumed = 0;
		trace( "resumeHandlers for event:" + ev.getEventId(), false);

		//Find all the handlers
		Iterator<IEventItem> iter = eventHandlerWaitQueue.iterator();
		while( iter.hasNext() ){
			IEventItem evit = iter.next();
			if(  evit.getEventId().equals(ev.getEventId()) ){
				evit.getSubj().resume(ev);
				insertInRunQueue( evit.getSubj() );
				numOfResumed++;
			}
		}
		return numOfResumed;
	}
	
	protected synchronized IContactComponent getFromRunQueue()  {
		if( runQueue.size() == 0 ) return null;
		return runQueue.remove(0);
	}

	protected String getName(){
		 return "NodejsLike";
	}

	/**
	 * Always printed, unlike the two-argument form, which prints only in verbose mode.
	 */
	public void trace(String msg){
	    if( outView != null  )outView.addOutput(msg);
		else System.out.println(msg);		
	}
	
	protected void trace(String msg, boolean withqueues){
		if(debug){
		    if( outView != null  )outView.addOutput( getTraceMsg(msg,withqueues));
			else System.out.println(getTraceMsg(msg,withqueues));
		}
	}

	protected String getTraceMsg(String msg, boolean withqueues){
		String qs = "";
		if(withqueues){
			qs = 	" runQ("+  runQueue.size()+")"   +
			   	  	" eventWaitQ("+  eventWaitQueue.size()+")" +
			   	  	" eventHandlerWaitQ("+  eventHandlerWaitQueue.size()+")" +
			   	  	" eventQ("+  eventQueue.size()+")"   +
			   	  	")";
		 }
		// Example: "   %%% NodejsLike 12> executeAComponent x runQ(0) …".
		return "   %%% "+ getName()+ 
					" " + curTime + "> " + msg + qs;
	}
	
	public String getEventMsg(IContactComponent component, String id, long time) throws Exception {
		throw new Exception("getEventMsg not yet implemented");
	}

	public void waitForEvent(IContactComponent component, String ev, long time)  throws Exception{
		throw new Exception("waitForEvent not yet implemented");	
	}

	public IEventItem getEvent(IContactComponent component, String id, long time) throws Exception {
		throw new Exception("getEvent not yet implemented");	
	}

	public void setWithExternalEvents() {
		withExternalEvents = true;
	}

	public synchronized void unsetWithExternalEvents(){
		withExternalEvents = false;
		this.notifyAll();
	}

	protected void memManage()  {
	
		System.gc();
		
		System.out.println( getTraceMsg("Free memory= " + runtimeEnv.freeMemory(),false) );
	}

	public IEventItem getEvent(int pos) throws Exception{
		// Only the upper bound is checked. A negative pos gets Vector's own
		// ArrayIndexOutOfBoundsException.
		if( pos >= eventQueue.size() ) throw new Exception("getEvent out of bound");
		return eventQueue.elementAt(pos);
	}
}
