/*
 * Declares the two outcomes of a request: success with result data, or failure with error data.
 */
package api.http;

public interface PPHttpLoaderCallback {
	boolean onHttpLoadingSuccess(PPIHttpJsonHandler requestInfo,
			PPIHttpResultData resultData);

	boolean onHttpLoadingFailure(PPIHttpJsonHandler requestInfo,
			PPIHttpErrorData errorData);

}
