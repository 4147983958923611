package it.zenvetec.is.interfaces;

/**
 * Where traces and messages are shown.
 */
public interface IOutputView {
	public void addOutput(String msg);
}
