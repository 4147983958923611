/*
 * Tests of the basic kernel. Its traces are collected in lines through lines::add, which matches
 * the single-method output view. Most tests build tasks from TurnTask, whose step runs with the
 * turn number, queue them, run mainLoop, and then check the turn counts and the "id:msg" strings
 * each task recorded.
 */
package it.zenvetec.nodelike.platform;

import static org.junit.Assert.*;

import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.is.interfaces.IMessage;

import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class NodejsLikeTest {
	/**
	 * Bounds the busy-wait loops in the external-event tests if an expected event or trace never
	 * comes.
	 */
	@Rule public Timeout timeout = Timeout.seconds(10);
	protected Vector<String> lines = new Vector<String>();
	protected INodejsLike njs;

	@Before
	public void setUp(){
		NodejsLike.njs = null;
		njs = NodejsLike.createBasic( lines::add );
	}

	@Test
	public void mainLoopGivesReadyTasksMoreTurnsAndEnds() throws Exception{
		TurnTask t = new TurnTask(){ void step(int turn) throws Exception{
			// The task never waits, yet it gets exactly 3 turns, so a ready task is run again
			// until it terminates.
			if( turn == 3 ) terminate();
		}};
		njs.insertInRunQueue(t);
		njs.mainLoop();
		assertEquals(3, t.turns);
	}

	@Test
	public void raiseEventResumesTheFirstWaiterAndDropsUnwaitedEvents() throws Exception{
		TurnTask w1 = new TurnTask(){ void step(int turn) throws Exception{
			waitForEvent( turn == 1 ? "e" : "x" );
		}};
		TurnTask w2 = new TurnTask(){ void step(int turn) throws Exception{
			waitForEvent("e");
		}};
		TurnTask raiser = new TurnTask(){ void step(int turn) throws Exception{
			// "x" is raised before any task waits for it; when w1 later waits for "x", nothing
			// arrives.
			njs.raiseEvent(this, "x", "nobody");
			// Both w1 and w2 wait for "e"; only w1, the first waiter, is resumed, so w2 keeps 1
			// turn and stays waiting.
			njs.raiseEvent(this, "e", "hi");
			terminate();
		}};
		njs.insertInRunQueue(w1);
		njs.insertInRunQueue(w2);
		njs.insertInRunQueue(raiser);
		njs.mainLoop();
		// w1 waits for "x" only after it was raised: that "x" is gone
		assertEquals("[e:hi]", w1.got.toString());
		assertEquals(2, w1.turns);
		assertEquals(1, w2.turns);
		assertTrue(w2.isWaiting());
	}

	@Test
	public void eventHandlerGetsEveryOccurrenceUntilRemoved() throws Exception{
		final Vector<String> handled = new Vector<String>();
		// Drains every queued occurrence each time it runs.
		final EventHandler h = new EventHandler("h", false){
			public void doJob() throws Exception{
				while( hasEventsToHandle() ) handled.add( getEventItem().getMsg() );
			}
		};
		njs.insertInEventHandlerWaitQueue(h, "e");
		final TurnTask raiser = new TurnTask(){ void step(int turn) throws Exception{
			// On turn 3, the handler is removed before "3" is raised, so it sees only "1" and "2".
			// terminate does not return, so the raise still happens.
			if( turn == 3 ){
				njs.removeFromEventHandlerWaitQueue(h, "e");
				terminate();
			}
			njs.raiseEvent(this, "e", "" + turn);
		}};
		njs.insertInRunQueue(raiser);
		njs.mainLoop();
		assertEquals("[1, 2]", handled.toString());
		// raiser was never registered as a handler, so removing it throws.
		assertThrows(Exception.class, () -> njs.removeFromEventHandlerWaitQueue(raiser, "e"));
	}

	@Test
	public void setTimeoutResumesOnTheRoundAfterDt() throws Exception{
		final TurnTask ticker = new TurnTask(){ void step(int turn) throws Exception{
			if( turn == 5 ) terminate();
		}};
		TurnTask sleeper = new TurnTask(){ void step(int turn) throws Exception{
			// On turn 1, the sleeper sets a timeout of 2 and neither waits nor terminates. It is
			// next resumed by "timeout" with an empty message, after ticker has had 3 turns.
			if( turn == 1 ) njs.setTimeout(this, 2);
			else{ got.add("ticks " + ticker.turns); terminate(); }
		}};
		njs.insertInRunQueue(sleeper);
		njs.insertInRunQueue(ticker);
		njs.mainLoop();
		assertEquals("[timeout:, ticks 3]", sleeper.got.toString());
	}

	@Test
	public void externalLoopWaitsForAlarmAndEndsOnEndExternal() throws Exception{
		TurnTask w = new TurnTask(){ void step(int turn) throws Exception{
			if( turn == 1 ) waitForEvent("alarm");
			else terminate();
		}};
		njs.insertInRunQueue(w);
		njs.setWithExternalEvents();
		njs.startMainLoop();
		njs.startAlarmClock("alarm", 100);
		while( w.got.isEmpty() ) Thread.sleep(10);
		assertEquals("alarm:expired", w.got.get(0));
		njs.raiseEvent(null, "endExternal", "");
		while( ! lines.toString().contains("ENDS") ) Thread.sleep(10);
	}

	@Test
	public void externalLoopsRunAnEventRaisedJustBeforeTheyWait() throws Exception{
		// Each raises "late" as an external thread may: after the loop's last look at the
		// event queue, before the wait
		NodejsLike basic = new NodejsLike( lines::add ){
			// Raises "late" on the first check for runnable components, before the loop would
			// block for external events.
			int checks = 0;
			protected synchronized boolean componentsToRun() throws Exception{
				if( ++checks == 1 ) raiseEvent(null, "late", "");
				return super.componentsToRun();
			}
		};
		NodejsLike timed = new NodejsLikeTimed(){
			int waits = 0;
			protected synchronized void waitForexternalEvent() throws Exception{
				// Raises "late" at the first blocking wait, just before the timed kernel sleeps.
				if( ++waits == 1 ) raiseEvent(null, "late", "");
				super.waitForexternalEvent();
			}
		};
		for( NodejsLike kernel : new NodejsLike[]{ basic, timed } ){
			// The kernel is set here, before the task below is built, so the task and this thread
			// use the same kernel.
			NodejsLike.njs = njs = kernel;
			TurnTask w = new TurnTask(){ void step(int turn) throws Exception{
				if( turn == 1 ) waitForEvent("late");
				else{ njs.raiseEvent(this, "endExternal", ""); terminate(); }
			}};
			njs.insertInRunQueue(w);
			njs.setWithExternalEvents();
			njs.mainLoop();
			// The kernel's name tells which of the two failed.
			assertEquals(kernel.getName(), "[late:]", w.got.toString());
		}
	}

	@Test
	public void tracesGoToTheViewAndVerboseOnesOnlyInVerboseMode(){
		NodejsLike kernel = (NodejsLike) njs;
		kernel.trace("plain");
		// A trace passed false is dropped until verbose mode is set; after that it is kept with a
		// prefix ending in "> ".
		kernel.trace("quiet", false);
		kernel.setVerboseMode();
		kernel.trace("loud", false);
		assertEquals(2, lines.size());
		assertEquals("plain", lines.get(0));
		assertTrue(lines.get(1).endsWith("> loud"));
	}

	@Test
	public void getEventReturnsQueuedEventsAndThrowsPastTheEnd() throws Exception{
		njs.raiseEvent(null, "a", "1");
		njs.raiseEvent(null, "b", "2");
		assertEquals("b", njs.getEvent(1).getEventId());
		assertThrows(Exception.class, () -> njs.getEvent(2));
	}

	@Test
	public void showMessagePrintsTheFourFields() throws Exception{
		TurnTask t = new TurnTask(){ void step(int turn){} };
		t.view = lines::add;
		// A null message writes nothing, so only the second call adds a line.
		t.showMessage("sent", null);
		t.showMessage("sent", new IMessage(){
			public String msgEmitter(){ return "e1"; }
			public String msgId(){ return "id1"; }
			public String msgContent(){ return "c1"; }
			public String msgNum(){ return "7"; }
		});
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).endsWith("msgEmitter=e1 msgId=id1 msgContent=c1 msgNum=7"));
	}

	@Test
	public void timersReadTheTimeSinceStartAndFormatIt() throws Exception{
		njs.startTimer("t");
		Thread.sleep(20);
		assertTrue(njs.getTimerVal("t") >= 20);
		assertTrue(Long.parseLong(njs.getElapsedTime("t").split("\\|")[0]) >= 20);
		// Formats milliseconds as "ms|h:m:s:ms" without padding. For example, 3725042 = 3600000 +
		// 120000 + 5000 + 42, giving 1:2:5:42.
		assertEquals("1500|0:0:1:500", njs.getTime(1500));
		assertEquals("75000|0:1:15:0", njs.getTime(75000));
		assertEquals("3725042|1:2:5:42", njs.getTime(3725042));
	}
}
