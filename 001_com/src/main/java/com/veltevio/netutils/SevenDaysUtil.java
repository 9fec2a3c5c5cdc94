/*
 * Fetches the seven-day login gift state from a server and hands it to the caller as a JSON
 * string. getInstance returns one shared object, and init must come first: it stores the settings
 * and builds a handler bound to the calling thread's Looper. goGetLoginAndGiftInfo sends a
 * protobuf request through AsyncNetRunner, and the listener converts the reply to JSON and posts
 * either MSG_SUCCESS with the string in a Bundle or MSG_ERROR. MyHandler then calls
 * ISevenDaysCB.onResult with that string, or with "{}" on error.
 */
package com.veltevio.netutils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.XX.Https.AsyncNetRunner;
import com.XX.Https.HttpRequestListener;
import com.XX.XXProto.Utils.GetRequestBase;
import com.XX.XXProto.Utils.GetUserInfo;
import com.XX.XXProto.XXDataReport;
import com.XX.XXProto.XXPBBase;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SevenDaysUtil {
	public static final String DEFAULT_TAG = "SevenDaysUtil-Debug";
	/**
	 * Created on the first getInstance call and reused after that, so every caller shares one set
	 * of init settings.
	 */
	private static SevenDaysUtil _sevenDaysUtil = null;
	private Context _context = null;
	private String _appid = null;
	private String _url = null;
	public boolean _isDebug = false;
	public String _TAG = DEFAULT_TAG;
	private int _channelId = 0;
	private ISevenDaysCB _iSevenDaysCB = null;

	public static SevenDaysUtil getInstance() {
		if (_sevenDaysUtil == null) {
			_sevenDaysUtil = new SevenDaysUtil();
		}

		return _sevenDaysUtil;
	}

	/**
	 * 初始化工具类，必须调用
	 * 
	 * @param context
	 *            必传参数
	 * @param appid
	 *            cp自己申请的appid 必传
	 * @param channelId
	 *            默认不传 传“0”
	 * @param url
	 *            跟函数名称一起传来的地址 必传参数
	 * @param isDebug
	 *            是否开启debug日志 一般开发时开启
	 * @param debugTag
	 *            如果不传走默认的
	 * @param netCB
	 *            主要用于回调
	 */
	public void init(Context context, String appid, int channelId, String url,
			boolean isDebug, String debugTag, ISevenDaysCB netCB) {
		_context = context;
		_appid = appid;
		_channelId = channelId;
		_url = url;
		_isDebug = isDebug;
		_iSevenDaysCB = netCB;
		// Only null falls back to DEFAULT_TAG; an empty tag is kept.
		if (debugTag == null) {
			debugTag = DEFAULT_TAG;
		}
		_TAG = debugTag;
		// Bound to the Looper of the thread calling init, so onResult runs on that thread.
		_myHandler = new MyHandler(this);
	}

	/***
	 * 每日登陆礼包获取（7日登陆形式）
	 */
	public void goGetLoginAndGiftInfo() {
		// Before init, the request is skipped and no callback fires at all.
		if (_context == null || _url == null) {
			Log("Plz init the DayLoginGift!");
			return;
		}

		XXPBBase.RequestBase requestBase = GetRequestBase
				.get("REQUESTSEVENDAYSGIFT");
		XXPBBase.UserInfo userInfo = GetUserInfo.get(_context, _channelId);
		XXDataReport.RequestSevenDaysGifts requestSevenDaysGifts = XXDataReport.RequestSevenDaysGifts
				.newBuilder().setRequestBase(requestBase)
				.setUserInfo(userInfo).build();
		Log("update params=" + requestSevenDaysGifts.toString());

		byte[] data = requestSevenDaysGifts.toByteArray();
		AsyncNetRunner.requst(_url, data, new HttpRequestListener() {

			@Override
			public void onIOException(IOException e) {
				// A network failure is reported like a server error.
				Log("onIOException");
				_myHandler.sendEmptyMessage(MSG_ERROR);
			}

			@Override
			public void onComplete(byte[] data) {
				Message msg = new Message();
				try {
					if (data == null) {// 服务器返回error
						msg.what = MSG_ERROR;
					} else {
						XXDataReport.ResponseSevenDaysGifts responseSevenDaysGifts = XXDataReport.ResponseSevenDaysGifts
								.parseFrom(data);
						if (responseSevenDaysGifts == null) {
							Log("responseSevenDaysGifts == null");
							// Returning here posts no message, so onResult is never called for
							// this request.
							return;
						}
						Log("responseSevenDaysGifts toString="
								+ responseSevenDaysGifts.toString());
						Bundle bundle = new Bundle();

						// For example, three login days and two gifts give
						// {"loginDays":3,"giftID":…,"gifts":[{…},{…}]}, with "id" and "count" in
						// each gift object.
						JSONObject jsonObject = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						jsonObject.put("loginDays",
								responseSevenDaysGifts.getLoginDays());
						jsonObject.put("giftID",
								responseSevenDaysGifts.getGiftID());
						jsonObject.put("gifts", jsonArray);

						List<XXDataReport.XXGift> listGift = responseSevenDaysGifts
								.getGiftsList();
						for (XXDataReport.XXGift item : listGift) {
							JSONObject itemJsonObject = new JSONObject();
							itemJsonObject.put("id", item.getId());
							itemJsonObject.put("count", item.getCount());
							jsonArray.put(itemJsonObject);
						}

						// The JSON is built here on the listener side, so the handler only
						// forwards the finished string.
						bundle.putString("jsonStr", jsonObject.toString());
						msg.obj = bundle;
						msg.what = MSG_SUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = MSG_ERROR;
				}
				_myHandler.sendMessage(msg);
			}
		});
	}

	public void Log(String content) {
		if (_isDebug) {
			Log.d(_TAG, content);
		}
	}

	/**
	 * Message.what codes shared by the listener and MyHandler.
	 */
	public final static int MSG_ERROR = 1;
	public final static int MSG_SUCCESS = 2;

	private MyHandler _myHandler = null;

	private static class MyHandler extends Handler {
		private WeakReference<SevenDaysUtil> thiz;

		public MyHandler(SevenDaysUtil sevenDaysUtil) {
			thiz = new WeakReference<SevenDaysUtil>(sevenDaysUtil);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SevenDaysUtil mSevenDaysUtil = thiz.get();
			switch (msg.what) {
			case MSG_ERROR:
				mSevenDaysUtil.Log("服务器返回错误");
				try {
					JSONObject jsonObject = new JSONObject();
					// An empty JSONObject serializes to "{}", so callers tell errors apart from
					// successes by the missing keys rather than by an empty string.
					mSevenDaysUtil._iSevenDaysCB.onResult(jsonObject
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_SUCCESS:
				mSevenDaysUtil.Log("服务器返回正常");
				mSevenDaysUtil._iSevenDaysCB
						.onResult(((Bundle) msg.obj).getString("jsonStr"));
				break;
			}
		}
	}

	public interface ISevenDaysCB {
		void onResult(String msg);
	}
}
