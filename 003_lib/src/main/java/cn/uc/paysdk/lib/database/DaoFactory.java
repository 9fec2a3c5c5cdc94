/*
 * Creates each database object lazily on first request; both getters are synchronized so
 * concurrent first calls share a single instance.
 */
package cn.uc.paysdk.lib.database;

import cn.uc.paysdk.lib.database.impl.LogDatabase;
import cn.uc.paysdk.lib.database.impl.OrderDatabase;

/**
 * The pay SDK's two databases, each opened once.
 */
public class DaoFactory {
	private static LogDatabase logDB;
	private static OrderDatabase orderDB;

	public static synchronized LogDatabase getLogDB() {
		if (logDB == null) {
			logDB = new LogDatabase();
		}
		return logDB;
	}

	public static synchronized OrderDatabase getOrderDB() {
		if (orderDB == null) {
			orderDB = new OrderDatabase();
		}
		return orderDB;
	}
}
