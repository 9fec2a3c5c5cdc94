/*
 * Declares how a request described by a handler is sent, with its outcome reported to a callback;
 * one method is named as the synchronous variant.
 */
package api.http;

public interface PPHttpLoaderImpl {

	void sendHttpRequest(PPIHttpJsonHandler requestInfo,
			PPHttpLoaderCallback callback);

	void sendHttpRequestSync(PPIHttpJsonHandler requestInfo,
			PPHttpLoaderCallback callback);
}
