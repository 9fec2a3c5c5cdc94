/*
 * A Runnable that also decides whether it matches a given task object.
 */
package com.pp.statlogger.executor;

public interface FilterableRunnable extends Runnable{
	boolean matches(Object task);
}
