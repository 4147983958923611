/*
 * Holds one event: its id, message, time and the component it concerns, all set at construction;
 * only time changes afterwards, through decTime.
 */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.IContactComponent;
import it.zenvetec.event.interfaces.IEventItem;

public class EventItem implements IEventItem {
	protected String eventId;
	protected IContactComponent subj;
	protected long time = 0;
	protected String msg;
	
	public EventItem(String eventId, String msg, long time, IContactComponent subj){
		this.eventId = eventId;
		this.msg     = msg;
		this.time    = time;
		this.subj    = subj;
	}
	@Override
	public String getEventId() {
		return eventId;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	@Override
	public IContactComponent getSubj() {
		return subj;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public void decTime() {
		// Lowers time by one with no floor, so it can go below zero.
		this.time--;
	}
	
}
