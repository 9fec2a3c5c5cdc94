/*
 * Carries an integer error code and an optional tips string for a failed request; tips stays null
 * when the one-argument constructor is used.
 */
package api.http;

public class PPIHttpErrorData extends PPIHttpBaseData {
	private int mErrCode;
	private String mTips;
	
	public PPIHttpErrorData(int errCode) {
		super();
		mErrCode = errCode;
	}
	
	public PPIHttpErrorData(int errCode, String tips) {
		super();
		mErrCode = errCode;
		mTips = tips;
	}

	public int getErrCode() {
		return mErrCode;
	}

	public String getTips() {
		return mTips;
	}
	
}
