package calvedex.http;

import api.http.PPIHttpLoadingInfo;

import com.pp.httploader.d_2;

/**
 * 获取每次http请求时的请求数据量、返回数据量等信息，并可设置请求参数。
 *
 */
public class HttpLoadingInfo extends d_2 implements PPIHttpLoadingInfo {

	/**
	 * Each method reads or writes an inherited member of the loader's info type, so plugin
	 * settings reach the host loader directly.
	 */
	@Override
	public int getReqDataLength() {
		return f;
	}

	@Override
	public int getRespDataLength() {
		return g;
	}

	@Override
	public void setCacheExpires(long cacheExpires) {
		b_3 = cacheExpires;
	}
	
	@Override
	public void setLoaderArgs(String key, Object value) {
		a(key, value);
	}

	@Override
	public void setPreLoadRequest(boolean flag) {
		e = flag;
	}

	@Override
	public void setRequestMethod(byte method) {
		h = method;
	}

	@Override
	public void setRetryCount(int count) {
		c = count;
	}

	@Override
	public void setSupportPreLoad(boolean flag) {
		d = flag;
	}
	
}
