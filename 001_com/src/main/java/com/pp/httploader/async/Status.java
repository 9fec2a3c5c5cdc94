/*
 * Task lifecycle: PENDING until prepare, RUNNING until finish, then FINISHED until reset.
 */
package com.pp.httploader.async;

public enum Status {
	PENDING,
	RUNNING,
	FINISHED
}
