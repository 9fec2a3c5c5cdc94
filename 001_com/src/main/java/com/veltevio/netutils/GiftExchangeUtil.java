/*
 * Sends a gift-code check to a server and turns the reply into a toast plus a JSON string for the
 * caller. getInstance hands out one shared object, and init must run first: both public entry
 * points return early while the context or URL is unset, and init also builds the handler that
 * replies are posted to. Each entry point builds its own request header and passes it to
 * goRequest, which packs the code and user info into a protobuf request and sends it through
 * AsyncNetRunner. The listener maps the server's result enum to a MSG_ constant and posts it to
 * MyHandler, which shows the matching toast and then calls IGiftExchangeCB.
 */
package com.veltevio.netutils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.XX.Https.AsyncNetRunner;
import com.XX.Https.HttpRequestListener;
import com.XX.XXProto.Utils.GetRequestBase;
import com.XX.XXProto.Utils.GetUserInfo;
import com.XX.XXProto.XXDataReport;
import com.XX.XXProto.XXPBBase;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包码兑换工具类
 * 
 */

public class GiftExchangeUtil {
	public static final String DEFAULT_TAG = "GiftExchange-Debug";
	/**
	 * Message.what codes posted from the network listener to MyHandler; only MSG_NONE carries the
	 * response and can yield a non-empty callback string.
	 */
	public static final int MSG_NONE = 1;
	public static final int MSG_NOT_EXISTS = 2;
	public static final int MSG_ALREADY_USED = 3;
	public static final int MSG_LIMIT = 4;
	public static final int MSG_NOT_REACH_DATA = 5;
	public static final int MSG_OUT_OF_DATE = 6;
	public static final int MSG_OTHER_FAIL = 7;// 其他错误
	/**
	 * Created on the first getInstance call and reused after that, so init settings are shared by
	 * every caller.
	 */
	private static GiftExchangeUtil _instance = null;

	private Context _context = null;
	private String _appid = null;
	private String _url = null;
	public boolean _isDebug = false;
	public String _TAG = DEFAULT_TAG;
	private int _channelId = 0;
	/**
	 * Receives the JSON gift list after a successful exchange and an empty string on every other
	 * outcome.
	 */
	private IGiftExchangeCB _exchangeCB = null;

	public static GiftExchangeUtil getInstance() {
		if (_instance == null) {
			_instance = new GiftExchangeUtil();
		}

		return _instance;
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
	 * @param exchangeCB
	 *            主要用于回调
	 */
	public void init(Context context, String appid, int channelId, String url,
			boolean isDebug, String debugTag, IGiftExchangeCB exchangeCB) {
		_context = context;
		_appid = appid;
		_channelId = channelId;
		_url = url;
		_isDebug = isDebug;
		_exchangeCB = exchangeCB;
		// Only null falls back to DEFAULT_TAG; an empty tag is kept as given.
		if (debugTag == null) {
			debugTag = DEFAULT_TAG;
		}
		_TAG = debugTag;
		// Handler() binds to the Looper of the thread calling init, so toasts and the callback run
		// on that thread, which must have a Looper.
		_myHandler = new MyHandler(this);
	}

	/**
	 * 七日礼包兑换
	 * 
	 * @param giftCode
	 *            礼包码
	 */
	public void goGetSevenGiftByGiftId(String giftCode) {
		if (_context == null || _url == null) {
			Log("Plz init the GiftExchangeUtil!");
			return;
		}

		// The seven-day variant uses the two-argument form of GetRequestBase.get; goExchange uses
		// the one-argument form.
		XXPBBase.RequestBase requestBase = GetRequestBase.get(
				"REQUESTSEVENDAYSGIFTCODECHECK", 102);
		goRequest(giftCode, requestBase);
	}

	/**
	 * 礼包兑换
	 * 
	 * @param giftCode
	 *            激活码
	 */
	public void goExchange(String giftCode) {
		if (_context == null || _url == null) {
			Log("Plz init the GiftExchangeUtil!");
			return;
		}

		XXPBBase.RequestBase requestBase = GetRequestBase
				.get("REQUESTGIFTCODECHECK");
		goRequest(giftCode, requestBase);
	}

	private void goRequest(String gift_code, XXPBBase.RequestBase requestBase) {
		XXPBBase.UserInfo userInfo = GetUserInfo.get(_context, _channelId);
		XXDataReport.RequestGiftCodeCheck reqBuilder = XXDataReport.RequestGiftCodeCheck.newBuilder()
				.setRequestBase(requestBase).setUserInfo(userInfo)
				.setGiftID(gift_code).build();
		// Logs only when _isDebug was set in init.
		Log("update params=" + reqBuilder.toString());

		byte[] data = reqBuilder.toByteArray();
		AsyncNetRunner.requst(_url, data, new HttpRequestListener() {
			@Override
			public void onIOException(IOException e) {
				// A network failure ends like a code that does not exist: the combined "code wrong
				// or network error" toast, and "" to the callback.
				Log("onIOException");
				_myHandler.sendEmptyMessage(MSG_NOT_EXISTS);
			}

			@Override
			public void onComplete(byte[] data) {
				Log("onComplete" + data);
				// If the result matches none of the switch cases, what stays 0; MyHandler then
				// shows no toast and passes an empty string.
				Message msg = new Message();
				try {
					if (data == null) {// 服务器返回error
						msg.what = MSG_NOT_EXISTS;
					} else {
						XXDataReport.ResponseGiftCodeCheck responseGift = XXDataReport.ResponseGiftCodeCheck
								.parseFrom(data);
						if (responseGift == null) {
							Log("responseGift == null");
							// Returning here posts nothing, so the caller gets neither a toast nor
							// a callback.
							return;
						}
						Log("responseGift toString=" + responseGift.toString());
						Bundle bundle = new Bundle();
						// The whole response is serialized into the bundle and parsed again in
						// MyHandler, on the handler's thread.
						bundle.putByteArray("rpGift", responseGift.toByteArray());
						msg.obj = bundle;
						XXDataReport.XXGiftCodeCheckResult result = responseGift.getResult();
						switch (result) {
						case XXGiftCodeCheckResult_None:
							msg.what = MSG_NONE;
							break;
						case XXGiftCodeCheckResult_Not_Exists:
							msg.what = MSG_NOT_EXISTS;
							break;
						case XXGiftCodeCheckResult_Already_Used:
							msg.what = MSG_ALREADY_USED;
							break;
						case XXGiftCodeCheckResult_Limit:
							msg.what = MSG_LIMIT;
							break;
						case XXGiftCodeCheckResult_Not_Reach_Date:
							msg.what = MSG_NOT_REACH_DATA;
							break;
						case XXGiftCodeCheckResult_Out_Of_Date:
							msg.what = MSG_OUT_OF_DATE;
							break;
						// Version and channel errors share MSG_NOT_EXISTS, so the user sees the
						// same toast as for an unknown code.
						case XXGiftCodeCheckResult_version_err:
							msg.what = MSG_NOT_EXISTS;
							break;
						case XXGiftCodeCheckResult_channel_err:
							msg.what = MSG_NOT_EXISTS;
							break;
						case XXGiftCodeCheckResult_Other_Fail:
							msg.what = MSG_OTHER_FAIL;
							break;
						}
					}
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
					// Bytes that are not a valid response are reported the same way as an unknown
					// code.
					msg.what = MSG_NOT_EXISTS;
				}
				_myHandler.sendMessage(msg);
			}
		});
	}

	private void Log(String content) {
		if (_isDebug) {
			Log.d(_TAG, content);
		}
	}

	private MyHandler _myHandler = null;

	private static class MyHandler extends Handler {
		private WeakReference<GiftExchangeUtil> thiz;

		public MyHandler(GiftExchangeUtil giftExchangeUtil) {
			thiz = new WeakReference<GiftExchangeUtil>(giftExchangeUtil);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GiftExchangeUtil mGiftExchangeUtil = thiz.get();
			// 兑换结果处理，结果回调给调用方
			String ret = "";
			switch (msg.what) {
			case MSG_NONE:
				mGiftExchangeUtil.Log("正常兑换");
				try {
					Bundle bundle = (Bundle)msg.obj;
					byte[] data = bundle.getByteArray("rpGift");
					XXDataReport.ResponseGiftCodeCheck rpGift = XXDataReport.ResponseGiftCodeCheck
							.parseFrom(data);
					// A reply with two gifts gives a "gifts" array of two objects, each with an
					// "id" and a "count" key.
					JSONObject jsonObject = new JSONObject();
					JSONArray jsonArray = new JSONArray();
					jsonObject.put("gifts", jsonArray);

					List<XXDataReport.XXGift> listGift = rpGift.getGiftsList();
					for (XXDataReport.XXGift item : listGift) {
						JSONObject itemJsonObject = new JSONObject();
						itemJsonObject.put("id", item.getId());
						itemJsonObject.put("count", item.getCount());
						jsonArray.put(itemJsonObject);
					}

					ret = jsonObject.toString();

					// The success toast appears only after the JSON was built; an exception above
					// skips it.
					Toast.makeText(mGiftExchangeUtil._context,
							"恭喜您，已成功完成兑换！", Toast.LENGTH_LONG).show();
				} catch (InvalidProtocolBufferException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MSG_NOT_EXISTS:
				Toast.makeText(mGiftExchangeUtil._context, "兑换码错误或网络连接错误！",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_ALREADY_USED:
				Toast.makeText(mGiftExchangeUtil._context, "兑换码已被兑换！",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_LIMIT:
				Toast.makeText(mGiftExchangeUtil._context, "兑换码兑换次数已到达上限！",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_NOT_REACH_DATA:
				Toast.makeText(mGiftExchangeUtil._context, "兑换码还没生效！",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_OUT_OF_DATE:
				Toast.makeText(mGiftExchangeUtil._context, "兑换码已经失效！",
						Toast.LENGTH_LONG).show();
				break;
			case MSG_OTHER_FAIL:
				Toast.makeText(mGiftExchangeUtil._context, "其他错误！",
						Toast.LENGTH_LONG).show();
				break;
			}
			// Runs after every message, including a what value no case handles, so the caller
			// hears back once per posted message.
			mGiftExchangeUtil._exchangeCB.onExchangeResult(ret);
		}
	}

	public interface IGiftExchangeCB {
		void onExchangeResult(String msg);
	}
}
