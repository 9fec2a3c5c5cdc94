/*
 * Plugin-facing action log entry. Each setter copies its argument into the matching inherited
 * field of PPActStatLog with no checks, so null or empty strings are stored as given.
 */
package calvedex.stat;

import api.stat.PPIActStatLog;

import com.solvoza.sdk.stats.PPActStatLog;

/**
 * 用户行为log中，各种log都由该类完成
 */
public class PPProxyActStatLog extends PPActStatLog implements PPIActStatLog {

	/**
	 * The tag from StatLoggerAdapter.createActStatLog is passed to the base constructor unchanged.
	 */
	public PPProxyActStatLog(Object obj) {
		super(obj);
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void setLogType(String logtype) {
		this.logtype = logtype;
	}

	@Override
	public void setMoney(String money) {
		this.money = money;
	}

	@Override
	public void setObejctThree(String object_three) {
		this.object_three = object_three;
	}

	@Override
	public void setObjectOne(String object_one) {
		this.object_one = object_one;
	}

	@Override
	public void setObjectTwo(String object_two) {
		this.object_two = object_two;
	}

	@Override
	public void setOrder(String order) {
		this.order = order;
	}

	@Override
	public void setPage(String page) {
		this.page = page;
	}

	@Override
	public void setPayMent(String payment) {
		this.payment = payment;
	}

}
