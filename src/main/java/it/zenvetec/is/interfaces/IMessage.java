package it.zenvetec.is.interfaces;

/**
 * A message with its emitter, id, content and number.
 */
public interface IMessage {
	public String msgEmitter();
	public String msgId();
	public String msgContent();
	public String msgNum();
}
