/*
 * Builds an error record tagged PP_GAME_SDK_ERR. After the common columns it adds logtype (default
 * "systemerr"), a level and an error message, for 26 columns in all. It also offers a helper that
 * flattens a stack trace into one string.
 */
package com.solvoza.sdk.stats;

public class PPExpStatLog extends PPStatLog {

	public static final String LEVEL_DEBUG = "debug";
	public static final String LEVEL_WARN = "warn";
	public static final String LEVEL_ERROR = "error";
	public static final String LEVEL_UCPAYSDK = "ucsdk";
	
	public String logtype = "systemerr";
	public String level = "";
	public String errmsg = "";

	private static final String LINE_SPLIT = "|";

	public PPExpStatLog(Object obj) {
		super(obj);
	}

	/**
	 * Ends every frame's text with "|". For example, two frames give
	 * "a.B.m(B.java:1)|c.D.n(D.java:2)|", and an empty array gives "".
	 */
	public static String formatStackTrace(StackTraceElement[] steArray) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement stackTraceElement : steArray) {
			sb.append(stackTraceElement).append(LINE_SPLIT);
		}
		return sb.toString();
	}

	@Override
	public StringBuilder generateLog() {
		StringBuilder sb = super.generateLog();
		sb.append(logtype).append(DOT).append(level).append(DOT)
				.append(errmsg).append(DOT);
		return sb;
	}

	@Override
	protected String getTag() {
		return LOG_TYPE_ERR;
	}
	
	@Override
	public StringBuilder geteratePrintLog() {
		StringBuilder sb = super.geteratePrintLog();
		// The printable form lists level and errmsg but not logtype, although generateLog writes
		// all three.
		sb.append("level=").append(level).append(DOT)
		.append("errmsg=").append(errmsg).append(DOT);
		return sb;
	}

}
