/*
 * Defines the log database: a SqlDatabase named LogDB at version 1, stored as SDKLOGDB.db, holding
 * the business/system log and crash log tables. The static block fills TABLES once, when the class
 * loads and before any constructor runs, so every instance gets both table definitions.
 */
package cn.uc.paysdk.lib.database.impl;

import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.database.SqlDatabase;
import cn.uc.paysdk.lib.database.TableDef;

import java.io.File;
import java.util.ArrayList;

public class LogDatabase extends SqlDatabase {

	//数据库名
	public static final String DB_NAME = "LogDB";

	private static final int DB_VERSION = 1;

	private static final String DB_FILE = "SDKLOGDB.db";
	private static final String DB_DIR = "/android/data/";
	public static byte[] KEY = new byte[0];
	
	private static final ArrayList<TableDef> TABLES = new ArrayList<TableDef>();
	
	static {
		
		TABLES.add(new TableDef(
				DatabaseTables.BizAndSysLogTable.TABLE_NAME,
				DatabaseTables.BizAndSysLogTable.CREATE_SQL));
		
		TABLES.add(new TableDef(
				DatabaseTables.CrashLogTable.TABLE_NAME,
				DatabaseTables.CrashLogTable.CREATE_SQL));

	}
	
	public LogDatabase() {
		// AppHolder.appContext must be set before construction. The directory is "/android/data/"
		// plus the package name, the separator and "DB/".
		super(DB_NAME,TABLES, DB_VERSION, DB_FILE, 
				DB_DIR+AppHolder.appContext.getPackageName()
				+ File.separator+"DB/", KEY);
	}

}
