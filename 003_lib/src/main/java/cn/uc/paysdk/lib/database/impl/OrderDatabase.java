/*
 * Defines the order database: a SqlDatabase named OrderDB at version 1, stored as SDKORDERDB.db
 * under a directory built from the app package name, holding only the history order table. It uses
 * the constructor overload that takes an extra boolean, passed as OPTION_FLAG.
 */
package cn.uc.paysdk.lib.database.impl;

import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.database.SqlDatabase;
import cn.uc.paysdk.lib.database.TableDef;

import java.io.File;
import java.util.ArrayList;

public class OrderDatabase extends SqlDatabase {

	//数据库名
	public static final String DB_NAME = "OrderDB";

	private static final int DB_VERSION = 1;

	private static final String DB_FILE = "SDKORDERDB.db";
	private static final boolean OPTION_FLAG = false;

	private static final String DB_DIR = "/android/data/";
	public static byte[] KEY = new byte[0];
	
	private static final ArrayList<TableDef> TABLES = new ArrayList<TableDef>();
	
	static {
		
		TABLES.add(new TableDef(
				DatabaseTables.HistoryOrderTable.TABLE_NAME,
				DatabaseTables.HistoryOrderTable.CREATE_SQL));

	}
	
	public OrderDatabase() {
		super(DB_NAME,TABLES, DB_VERSION, DB_FILE, 
				DB_DIR+AppHolder.appContext.getPackageName()
				+ File.separator+"DB/", KEY, OPTION_FLAG);
	}

}
