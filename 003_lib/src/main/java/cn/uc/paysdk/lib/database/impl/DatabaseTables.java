/*
 * Holds the SQLite table names and CREATE TABLE IF NOT EXISTS statements for the crash log,
 * business/system log and history order tables. LogDatabase registers the two log tables and
 * OrderDatabase registers the order table. Each table has an autoincrement integer key. Because of
 * IF NOT EXISTS, running a statement against an existing table does nothing.
 */
package cn.uc.paysdk.lib.database.impl;

public class DatabaseTables {

	
	public class CrashLogTable {
		public static final String TABLE_NAME = "t_CrashLog";
		/**
		 * isUpload is 0 when an insert leaves it out.
		 */
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " (crashLogId integer primary key autoincrement,"
				+ " logDetail TEXT "
				+ ",isUpload integer default 0"
				+ ",externInfo varchar(100));";

	}

	public class BizAndSysLogTable {
		public static final String TABLE_NAME = "t_BizAndSysLog";
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_NAME
				+ " (bsLogId integer primary key autoincrement,"
				+ " logDetail TEXT "
				+ ",isUpload integer default 0"
				+ ",logType varchar(5)"
				+ ",externInfo varchar(100));";

	}


	public class HistoryOrderTable {
		public static final String TABLE_NAME = "t_HistoryOrder";
		/**
		 * Every integer flag column in this table is 0 when an insert leaves it out.
		 */
		public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS " 
				+ TABLE_NAME
				+ " ("
				+ "historyOrderId integer primary key autoincrement"
				+ ", tradeId varchar(100) "
				+ ", isQuery integer default 0" 
				+ ",queryResult varchar(500)"
				+ ",order_time varchar(100)"
				+ ",ext_info varchar(500)"
				+ ",isCPNotify integer default 0"
				+ ",CPResp varchar(10)"
				+ ",isServerSync integer default 0"
				+ ",isThirtyMinsOrder integer default 0"
				+ ");";

	}
	
}
