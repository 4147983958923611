/*
 * Tests the other two kernels. With the event store kernel, waiting for an id already raised
 * resumes the task with the stored event, and waiting for a missing id suspends the task until
 * that id is raised. With the timed kernel, two tasks that each set two timeouts both get every
 * "timeout" event and terminate, and the loop ends.
 */
package it.zenvetec.nodelike.platform;

import static org.junit.Assert.*;

import it.zenvetec.event.interfaces.INodejsLike;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The event store kernel and the timed kernel.
 */
public class NodejsLikeVariantsTest {
	@Rule public Timeout timeout = Timeout.seconds(10);

	@Before
	public void setUp(){
		// Clears the static kernel so each factory call starts fresh.
		NodejsLike.njs = null;
	}

	@Test
	public void eventstoreWaitForEventTakesAStoredEventAtOnceOrWaitsForALaterOne() throws Exception{
		INodejsLike njs = NodejsLike.createEventstore();
		TurnTask t = new TurnTask(){ void step(int turn) throws Exception{
			if( turn == 1 ){
				njs.raiseEvent(this, "x", "stored");
				// "x" was stored first, so its message can be read at once, and turn 2 records
				// "x:stored".
				njs.waitForEvent(this, "x", 0);
				assertEquals("stored", njs.getEventMsg(this, "x", 0));
			}else if( turn == 2 ){
				njs.waitForEvent(this, "y", 0);
				// No "y" is stored, so the task is left waiting until it raises "y" itself; that
				// resumes turn 3.
				assertTrue(isWaiting());
				njs.raiseEvent(this, "y", "later");
			}else terminate();
		}};
		njs.insertInRunQueue(t);
		njs.mainLoop();
		assertEquals("[x:stored, y:later]", t.got.toString());
		assertEquals(3, t.turns);
	}

	@Test
	public void timedTasksWithTimeoutsGetAllTheirTurnsAndTheLoopEnds() throws Exception{
		INodejsLike njs = NodejsLike.createTimed();
		// With dt=2 some steps have nothing to run while both timeouts count down
		TurnTask a = sleeper(), b = sleeper();
		njs.insertInRunQueue(a);
		njs.insertInRunQueue(b);
		njs.mainLoop();
		assertEquals("[timeout:, timeout:]", a.got.toString());
		assertEquals("[timeout:, timeout:]", b.got.toString());
		assertTrue(a.isTerminated() && b.isTerminated());
	}

	private TurnTask sleeper() throws Exception{
		return new TurnTask(){ void step(int turn) throws Exception{
			if( turn < 3 ) njs.setTimeout(this, 2);
			else terminate();
		}};
	}
}
