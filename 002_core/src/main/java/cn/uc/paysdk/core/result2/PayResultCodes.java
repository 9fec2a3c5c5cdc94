/*
 * Status code strings compared against PayResult.statusCode: success, processing, failure,
 * cancelled and network error.
 */
package cn.uc.paysdk.core.result2;

public interface PayResultCodes{
	public static final String SUCCESS = "9000";
	public static final String PROCESSING = "8000";
	public static final String FAILURE = "4000";
	public static final String CANCELLED = "6001";
	public static final String NETWORK_ERROR = "6002";
}
