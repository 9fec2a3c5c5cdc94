package cn.uc.paysdk.lib.database;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * A SQLite file in a folder under the external storage root, opened on first use with its tables
 * created.
 */
public class SqlDatabase {
	private final String dbName;
	private final ArrayList<TableDef> tables;
	private final int version;
	private final File file;
	private SQLiteDatabase database;

	/**
	 * @param dir the folder, taken under the external storage root
	 * @param key no encryption key is used: the files are plain SQLite
	 */
	public SqlDatabase(String dbName, ArrayList<TableDef> tables, int version, String fileName, String dir, byte[] key) {
		this.dbName = dbName;
		this.tables = tables;
		this.version = version;
		this.file = new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
	}

	/**
	 * @param option unused
	 */
	public SqlDatabase(String dbName, ArrayList<TableDef> tables, int version, String fileName, String dir, byte[] key,
			boolean option) {
		this(dbName, tables, version, fileName, dir, key);
	}

	/**
	 * @param mode unused: the database is always opened for reading and writing
	 */
	public synchronized SQLiteDatabase getDatabase(int mode) {
		if (database == null || !database.isOpen()) {
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openOrCreateDatabase(file, null);
			for (TableDef table : tables) {
				database.execSQL(table.createSql);
			}
			database.setVersion(version);
		}
		return database;
	}

	public String getName() {
		return dbName;
	}
}
