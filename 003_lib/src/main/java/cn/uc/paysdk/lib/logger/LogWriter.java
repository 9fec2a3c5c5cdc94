/*
 * Turns a log record into an encoded JSON entry and stores it through LogDao, doing the work later
 * on AppHolder.logHandler so callers return at once. Error records (type 1) carry both strings in
 * an error report. Any other type becomes a business report built from the first string alone.
 * Failures are printed and the record is dropped.
 */
package cn.uc.paysdk.lib.logger;

import cn.uc.paysdk.lib.codec.StringEncoder;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.dao.LogDao;
import cn.uc.paysdk.lib.utils.ReportBuilder;

import java.net.URLEncoder;

import org.json.JSONObject;

public class LogWriter {

	/**
	 * TAG
	 */
	private static final String TAG = "LogWriter";

	/**
	 * ERROR
	 */
	public static final int TYPE_ERROR = 1;

	/**
	 * ACTIVITY
	 */
	public static final int TYPE_ACTIVITY = 2;

	/**
	 * write log record
	 * @param from_tag
	 * @param info
	 * @param type
	 */
	public void write(final String from_tag, final String info, final int type) {
		// 异步处理
		AppHolder.logHandler.post(new Runnable(){
			public void run() {
				JSONObject data = new JSONObject();
				try {
					if (type == TYPE_ERROR) {
						data.put("type", "1");
						data.put("data", ReportBuilder.buildErrorReport(from_tag, info));
					} else {
						data.put("type", "2");
						// info is not used for non-error records.
						data.put("data", ReportBuilder.buildBizReport(from_tag));
					}

					Logs.d(TAG, data.toString());
					
					// 编码
					String enCodeString = URLEncoder.encode(StringEncoder.encode(data.toString()));
					
					LogDao.insertBSLogRecord(AppHolder.appContext, enCodeString, Integer
							.toString(type));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
