package it.zenvetec.event.interfaces;

/**
 * An event: its id, its message, the component it concerns and a time
 * (a time stamp, or the ticks left for a timeout).
 */
public interface IEventItem {
	public String getEventId();
	public String getMsg();
	public IContactComponent getSubj();
	public long getTime();
	public void decTime();
}
