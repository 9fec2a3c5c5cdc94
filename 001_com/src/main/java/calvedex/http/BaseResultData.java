/*
 * Host result data that keeps the HttpDataHandler it came from and can hand back the plugin-side
 * result it wraps.
 */
package calvedex.http;

import api.http.PPIHttpResultData;

import com.pp.httploader.data.PPHttpResultData;

public abstract class BaseResultData extends PPHttpResultData {

	final HttpDataHandler handler;
	
	public BaseResultData(HttpDataHandler handler) {
		super();
		this.handler = handler;
	}
	
	abstract PPIHttpResultData getResult();
	
}
