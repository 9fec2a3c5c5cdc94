package cn.uc.paysdk.lib.entity;

/**
 * A stored log record: its row id and its encoded text.
 */
public class LogRecord {
	public long id;
	public String content;
}
