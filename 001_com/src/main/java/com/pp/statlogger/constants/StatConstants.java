/*
 * Three int type codes, numbered 0 to 2 in order.
 */
package com.pp.statlogger.constants;

public interface StatConstants {
	int TYPE_FIRST = 0;
	int TYPE_SECOND = 1;
	int TYPE_THIRD = 2;
}
