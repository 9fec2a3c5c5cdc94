/*
 * Common supertype of the error and result objects handed to loader callbacks.
 */
package api.http;

public abstract class PPIHttpBaseData {
	
	public PPIHttpBaseData() {
	}
	
}
