/*
 * Builds one action statistics record field by field, with every setter taking a string value.
 */
package api.stat;

public interface PPIActStatLog {
	void setLogType(String logtype);
	void setAction(String action);
	void setPage(String account);
	void setMoney(String account);
	void setOrder(String account);
	void setObjectOne(String account);
	void setObejctThree(String account);
	void setObjectTwo(String account);
	void setPayMent(String account);
}
