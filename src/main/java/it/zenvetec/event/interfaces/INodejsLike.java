/*
 * Declares the kernel's contract. Components enter a run queue, wait for an event id or register
 * as handlers for one, and are resumed by raiseEvent while mainLoop, or startMainLoop, drives
 * them. Further methods cover timers, timeouts, tracing and reading queued events.
 */
package it.zenvetec.event.interfaces;

/**
 * The kernel that runs the components and hands them the events.
 */
public interface INodejsLike {
	public void setVerboseMode();
	public void insertInRunQueue(IContactComponent subj);
	public void insertInEventWaitQueue(IContactComponent subj, String ev);
	public void insertInEventHandlerWaitQueue(IContactComponent subj, String ev);
	/**
	 * The tests expect this to throw when the component is not registered as a handler for the id.
	 */
	public void removeFromEventHandlerWaitQueue(IContactComponent subj, String ev) throws Exception;
	public void raiseEvent(IContactComponent emitter, String id, String msg) throws Exception;
	public ILocalTime getLocalTime();
	public void startTimer(String timerName);
	public void startAlarmClock(String eventName, int dt);
	public String getElapsedTime(String timerName);
	public long getTimerVal(String timerName);
	public String getTime(long exectime);
	public void startMainLoop();
	public void mainLoop() throws Exception;
	public void setTimeout(IContactComponent subj, int dt);
	public void trace(String msg);
	public String getEventMsg(IContactComponent component, String id, long time) throws Exception;
	public void waitForEvent(IContactComponent component, String ev, long time) throws Exception;
	public IEventItem getEvent(IContactComponent component, String id, long time) throws Exception;
	/**
	 * In external mode, the tests end the loop by raising "endExternal".
	 */
	public void setWithExternalEvents();
	public void unsetWithExternalEvents();
	/**
	 * The tests show the position is zero-based in raise order, and that a position past the end
	 * throws.
	 */
	public IEventItem getEvent(int pos) throws Exception;
}
