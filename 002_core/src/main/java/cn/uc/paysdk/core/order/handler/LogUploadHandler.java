/*
 * Uploads stored log records in batches of at most ten on a 5-second cycle. Creating the handler
 * first calls LogDao to delete uploaded logs and reset ones left uploading. Each message then
 * checks the network on TaskExecutor, reads a batch, hands it to BackgroundHandler for uploadLogs,
 * and schedules the next message. uploadLogs URL-decodes each record into a JSON array, posts it,
 * and writes flag 1 or 0 back to the whole batch depending on whether postLogs succeeded.
 */
package cn.uc.paysdk.core.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.lib.dao.LogDao;
import cn.uc.paysdk.lib.entity.LogRecord;
import cn.uc.paysdk.lib.http.HttpRequester;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.task.BackgroundHandler;
import cn.uc.paysdk.lib.utils.NetworkUtils;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LogUploadHandler {
	static private String logTag = "LogUploadHandler";
	public static int uploadIntervalMs = 5000;
	private static int batchSize = 10;

	public static Handler createUploadHandler(final Context context) {
		LogDao.deleteUpLoadedBizAndSysLog();

		LogDao.resetUploadingLog(context);

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				TaskExecutor.executeTask(new Runnable() {

					@Override
					public void run() {
						if (!NetworkUtils.isNetworkAvailable(IShareVarsOperater.getGlobalContext())) {
							// Without network, nothing is read and the cycle waits another
							// uploadIntervalMs.
							sendEmptyMessageDelayed(0, uploadIntervalMs);
						} else {

							final ArrayList<LogRecord> list = LogDao.queryLogs(context, batchSize);

							if (list.size() > 0) {
								BackgroundHandler.execute(new Runnable() {

									@Override
									public void run() {
										uploadLogs(context, list);
									}
								});

							}

							// The next tick is scheduled without waiting for the upload to finish.
							// Every delivered message schedules exactly one more, so a second
							// external message would start a second chain.
							sendEmptyMessageDelayed(0, uploadIntervalMs);
						}
					}

				});

			}

		};

		return handler;
	}

	public static void uploadLogs(Context context, ArrayList<LogRecord> logs) {
		JSONArray jsonArray = new JSONArray();

		for (int i = 0; i < logs.size(); i++) {
			String encodedContent = logs.get(i).content;

			try {
				jsonArray.put(i, URLDecoder.decode(encodedContent));
			} catch (JSONException e) {
				Logs.e(logTag, "Upload Load Log Fail For:" + e.getMessage() + " On Logid:" + logs.get(i).id);
			}
		}

		// An empty array means no post and no change to any upload flag.
		if (jsonArray.length() > 0) {

			String url = "http://gateway.paycenter.example/game/psdk/log.htm";

			boolean flag = postLogs(url, jsonArray);

			if (flag) {
				LogDao.updateLogUploadFlagBatch(context, logs, 1);
			} else {
				LogDao.updateLogUploadFlagBatch(context, logs, 0);
			}

		}

	}

	private static boolean postLogs(String url, JSONArray request_data) {
		boolean flag = false;

		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put("req_data", request_data.toString());
			HttpRequester requester = new HttpRequester();
			// Success means only that the requester returned a non-null body; any exception leaves
			// the result false.
			flag = requester.post(url, params) != null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;

	}
}
