package it.zenvetec.event.interfaces;

/**
 * The virtual time of the kernel.
 */
public interface ILocalTime {
	public long getTime();
}
