/*
 * Checks that a component can look up events by id after unregistering another id. Each test makes
 * a fresh basic kernel and registers one component for "a" and "b". It raises both events with no
 * emitter and runs the loop, then queries by id. One test covers a TurnTask and the other a
 * minimal subclass of CopyOfContactComponent.
 */
package it.zenvetec.nodelike.platform;

import static org.junit.Assert.*;

import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.event.interfaces.INodejsLike;

import org.junit.Before;
import org.junit.Test;

/**
 * A task registered for "a" and "b" unregisters "a" and still finds "b".
 */
public class EventQueryTest {
	protected INodejsLike njs;

	@Before
	public void setUp(){
		// Clears the static kernel left over from an earlier test before the new one is created.
		NodejsLike.njs = null;
		njs = NodejsLike.createBasic(null);
	}

	/** Raises "a" and "b" and runs the loop, which hands them to the task's handler. */
	protected void raiseAAndB() throws Exception{
		njs.raiseEvent(null, "a", "1");
		njs.raiseEvent(null, "b", "2");
		njs.mainLoop();
	}

	@Test
	public void taskComponentKeepsItsOtherIds() throws Exception{
		// The step does nothing, and the task is never placed in the run queue; it only receives
		// events through its registrations.
		TurnTask t = new TurnTask(){ void step(int turn){} };
		t.registerTaskForevent("a");
		t.registerTaskForevent("b");
		raiseAAndB();
		assertEquals("1", t.eventQuery("a").getMsg());
		// "c" was never registered, so the query is false.
		assertFalse(t.onEventQuery("c"));
		t.unregisterTaskForevent("a");
		// Unregistering "a" must leave the registration for "b" in place.
		assertTrue(t.onEventQuery("b"));
	}

	@Test
	public void copyOfContactComponentKeepsItsOtherIds() throws Exception{
		Copy c = new Copy();
		c.registerTaskForevent("a");
		c.registerTaskForevent("b");
		raiseAAndB();
		assertTrue(c.onEventQuery("a"));
		assertNull(c.eventQuery("c"));
		c.unregisterTaskForevent("a");
		assertEquals("2", c.eventQuery("b").getMsg());
	}

	/**
	 * Fills in the abstract members with plain flags, so only the event query code is exercised.
	 */
	static class Copy extends CopyOfContactComponent {
		Copy() throws Exception { super("copy", false); }
		public void doJob(){}
		public boolean isPassive(){ return true; }
		public void terminate(){ terminated = true; }
		public boolean isTerminated(){ return terminated; }
		public boolean isWaiting(){ return waiting; }
		public void setWaitMode(){ waiting = true; }
		public void resume(IEventItem ev){ waiting = false; }
		protected void initGui(){}
	}
}
