package cn.uc.paysdk.lib.model;

/**
 * A stored crash report: its row id and its encoded text.
 */
public class CrashLogRecord {
	public long id;
	public String report;
}
