package it.zenvetec.event.interfaces;

/**
 * A component run by the kernel.
 */
public interface IContactComponent {
	public void doJob() throws Exception;
	public String getName();
	public boolean isTerminated();
	public boolean isWaiting();
	public void setWaitMode();
	public void resume(IEventItem ev);
}
