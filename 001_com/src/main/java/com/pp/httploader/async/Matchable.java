/*
 * Lets a queued Runnable decide, through matches, which objects SerialRunnable.equals treats as
 * equal to it.
 */
package com.pp.httploader.async;

public interface Matchable extends Runnable {
	boolean matches(Object object);
}
