package cn.uc.paysdk.lib.database;

/**
 * A table of a database: its name and its CREATE statement.
 */
public class TableDef {
	public final String tableName;
	public final String createSql;

	public TableDef(String tableName, String createSql) {
		this.tableName = tableName;
		this.createSql = createSql;
	}
}
