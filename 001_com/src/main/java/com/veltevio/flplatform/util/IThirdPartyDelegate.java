/*
 * Declares the single callback onHandleByType, through which an implementer receives an integer
 * event type plus an untyped payload; the constants number activity lifecycle events 1–8 and
 * payment steps 11–14.
 */
package com.veltevio.flplatform.util;

public interface IThirdPartyDelegate {
	int THIRD_PARTY_ACTIVITY_CREATE = 1;
	int THIRD_PARTY_ACTIVITY_RESUME = 2;
	int THIRD_PARTY_ACTIVITY_PAUSE = 3;
	int THIRD_PARTY_ACTIVITY_STOP = 4;
	int THIRD_PARTY_ACTIVITY_DESTROY = 5;
	int THIRD_PARTY_ACTIVITY_START = 6;
	int THIRD_PARTY_ACTIVITY_RESTART = 7;
	int THIRD_PARTY_ACTIVITY_NEWINTENT = 8;
	
	
	int THIRD_PARTY_GO_PAY = 11;
	int THIRD_PARTY_PAY_SUCCESS = 12;
	int THIRD_PARTY_PAY_FAILED = 13;
	int THIRD_PARTY_PAY_CANCEL = 14;
	
	void onHandleByType(int type,Object object);
}
