/*
 * Builds an action record tagged PP_GAME_SDK_ACT. Nine action columns are appended after the 23
 * common columns written by PPStatLog, giving 32 backtick-terminated columns in all.
 */
package com.solvoza.sdk.stats;

public class PPActStatLog extends PPStatLog {

	/**
	 * Every field defaults to an empty string, so a field the caller never sets still writes an
	 * empty column and keeps the later columns in place.
	 */
	public String logtype = "";
	public String action = "";
	public String page = "";
	public String object_one = "";
	public String object_two = "";
	public String object_three = "";
	public String order = "";
	public String payment = "";
	public String money = "";
	public PPActStatLog(Object obj) {
		super(obj);
	}

	@Override
	protected StringBuilder generateLog() {
		StringBuilder sb = super.generateLog();
		// The order from logtype to money fixes each value's column, so swapping two appends
		// changes which value lands in which column.
		sb.append(logtype).append(DOT).append(action).append(DOT)
				.append(page).append(DOT).append(object_one).append(DOT)
				.append(object_two).append(DOT).append(object_three).append(DOT)
				.append(order).append(DOT).append(payment).append(DOT).append(money).append(DOT);
		return sb;
	}

	@Override
	protected String getTag() {
		return LOG_TYPE_ACT;
	}
	
	@Override
	public StringBuilder geteratePrintLog() {
		StringBuilder sb = super.geteratePrintLog();
		// Holds the same nine values as generateLog in the same order, each prefixed with its
		// field name.
		sb.append("logtype=").append(logtype).append(DOT)
		.append("action=").append(action).append(DOT)
		.append("page=").append(page).append(DOT)
		.append("object_one=").append(object_one).append(DOT)
		.append("object_two=").append(object_two).append(DOT)
		.append("object_three=").append(object_three).append(DOT)
		.append("order=").append(order).append(DOT)
		.append("payment=").append(payment).append(DOT)
		.append("money=").append(money).append(DOT);
		return sb;
	}
	
}
