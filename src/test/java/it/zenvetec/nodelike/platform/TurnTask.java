package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IEventItem;
import it.zenvetec.is.interfaces.IOutputView;

import java.util.Vector;

/**
 * A task for the tests: on each turn it keeps "id:msg" of the event that resumed it,
 * then runs step.
 */
abstract class TurnTask extends TaskComponent {
	protected int turns = 0;
	protected Vector<String> got = new Vector<String>();

	TurnTask() throws Exception {
		super("task", (IOutputView) null);
	}

	@Override
	public void doJob() throws Exception {
		IEventItem ev = getEventItem();
		if( ev != null ) got.add( ev.getEventId() + ":" + ev.getMsg() );
		step( ++turns );
	}

	abstract void step(int turn) throws Exception;

	@Override
	protected void initGui() {
	}
}
