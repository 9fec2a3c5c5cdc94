/*
 * Base for stat log entries: a subclass builds its text in generateLog or geteratePrintLog, and
 * the final serialize and printLog methods each append one newline to that builder and return it
 * as a String.
 */
package com.pp.statlogger.bean;

import com.pp.statlogger.interfaces.PPIStatLog;

public abstract class PPBaseStatics implements PPIStatLog{
	
	private static final String NEW_LINE = "\n";
	protected abstract StringBuilder generateLog();
	public abstract StringBuilder geteratePrintLog();
	
	@Override
	public final String serialize() {
		return generateLog().append(NEW_LINE).toString();
	}
	
	@Override
	public final String printLog() {
		return geteratePrintLog().append(NEW_LINE).toString();
	}
}
