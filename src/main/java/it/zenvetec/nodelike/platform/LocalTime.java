/*
 * Wraps a time value; the constructor passes it through setTime, which throws for anything below
 * zero and accepts zero.
 */
package it.zenvetec.nodelike.platform;

import it.zenvetec.event.interfaces.ILocalTime;

public class LocalTime implements ILocalTime{
	protected long time = 0;  
	
	public LocalTime(long time) throws Exception {
		super();
		setTime(time);
	}
	
	protected void setTime(long time) throws Exception{
		if( time < 0 ) throw new Exception("negative time not allowed");
		this.time = time;
	}

	@Override
	public long getTime() {
		return time;
	}
	

}
