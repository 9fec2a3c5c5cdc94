/*
 * Base for successful result data; isEmpty reports false unless a subclass overrides it.
 */
package api.http;

public abstract class PPIHttpResultData extends PPIHttpBaseData {

	public PPIHttpResultData() {
	}

	public boolean isEmpty() {
		return false;
	}
}
