/*
 * Host result data holding a plugin's parsed result. parseData creates it only after an instanceof
 * PPIHttpResultData check, so the casts below hold for objects built there.
 */
package calvedex.http;

import api.http.PPIHttpBaseData;
import api.http.PPIHttpResultData;

class HttpResultData extends BaseResultData {

	final HttpDataHandler owner;
	final PPIHttpBaseData data;
	
	HttpResultData(HttpDataHandler owner, PPIHttpBaseData data) {
		super(owner);
		this.owner = owner;
		this.data = data;
	}

	@Override
	PPIHttpResultData getResult() {
		return (PPIHttpResultData)data;
	}
	
	@Override
	public boolean isEmpty() {
		// Whether the result is empty is decided by the plugin's result.
		return ((PPIHttpResultData)data).isEmpty();
	}

}
