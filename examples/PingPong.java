/*
 * Ping and Pong trade events through the basic kernel. Ping raises "ping" with a running count as
 * its message and waits for "pong". Pong echoes each ping's message back as "pong". After the
 * third round, Ping sets a timeout and ends when the "timeout" event resumes it. Pong ends after
 * echoing "3".
 */
import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.event.interfaces.INodejsLike;
import it.zenvetec.nodelike.platform.NodejsLike;
import it.zenvetec.nodelike.platform.TaskComponent;

/**
 * Two tasks on the basic kernel: ping sends "ping" three times and waits for each "pong",
 * then waits once with setTimeout before it ends.
 */
public class PingPong {

	static class Ping extends TaskComponent {
		/**
		 * Count of pings raised so far, also used as each ping's message; it stops at 3.
		 */
		protected int sent = 0;

		Ping() throws Exception { super("ping", false); }

		@Override
		public void doJob() throws Exception {
			IEventItem ev = getEventItem();
			if( ev != null ) showMsg("got " + ev.getEventId() + " " + ev.getMsg());
			// The timeout check must come before the sent == 3 check, or each timeout would
			// schedule another one.
			if( ev != null && ev.getEventId().equals("timeout") ){ terminate(); return; }
			if( sent == 3 ){ njs.setTimeout(this, 2); return; }
			// The prefix increment runs before the concatenation, so the messages are "1", "2",
			// "3".
			njs.raiseEvent(this, "ping", "" + (++sent));
			waitForEvent("pong");
		}

		@Override
		protected void initGui() {
		}
	}

	static class Pong extends TaskComponent {
		Pong() throws Exception { super("pong", false); }

		@Override
		public void doJob() throws Exception {
			IEventItem ev = getEventItem();
			if( ev != null ){
				showMsg("got " + ev.getEventId() + " " + ev.getMsg());
				njs.raiseEvent(this, "pong", ev.getMsg());
				// The test runs after the echo, so the third pong is still raised before Pong
				// ends.
				if( ev.getMsg().equals("3") ){ terminate(); return; }
			}
			waitForEvent("ping");
		}

		@Override
		protected void initGui() {
		}
	}

	public static void main(String[] args) throws Exception {
		INodejsLike njs = NodejsLike.createBasic(null);
		njs.insertInRunQueue(new Pong());
		njs.insertInRunQueue(new Ping());
		njs.mainLoop();
	}
}
