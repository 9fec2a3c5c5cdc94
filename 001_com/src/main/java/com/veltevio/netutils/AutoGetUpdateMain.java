/*
 * getInstance lazily creates a single instance without locking. init stores the context and
 * callback and creates a Handler on the calling thread. It then posts a protobuf update request
 * through AsyncNetRunner. A response of the optional or forced kind is passed through that
 * handler, so showUpdate builds its dialog on init's thread. Errors and parse failures are only
 * logged.
 */
package com.veltevio.netutils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.XX.Https.AsyncNetRunner;
import com.XX.Https.HttpRequestListener;
import com.XX.XXProto.Utils.GetRequestBase;
import com.XX.XXProto.Utils.GetUserInfo;
import com.XX.XXProto.XXDataReport;
import com.XX.XXProto.XXPBBase;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * 自动更新工具类: asks the update server once at init. An optional update offers the download; a
 * forced one lets the player only download or leave, and either way the game exits through
 * IUpdateStatueCB.forceExit().
 */
public class AutoGetUpdateMain {
	public static final String DEFAULT_TAG = "AutoGetUpdate-Debug";
	private static AutoGetUpdateMain _instance = null;

	private Context _context = null;
	private boolean _isDebug = false;
	private String _TAG = DEFAULT_TAG;
	private IUpdateStatueCB _updateCB = null;
	private Handler _handler = null;

	public static AutoGetUpdateMain getInstance() {
		if (_instance == null) {
			_instance = new AutoGetUpdateMain();
		}
		return _instance;
	}

	/**
	 * 初始化并检查更新; the dialog shows on the calling thread, which needs a Looper.
	 */
	public void init(Context context, String appid, int channelId, XXPBBase.RequestType type, String url,
			boolean isDebug, String debugTag, IUpdateStatueCB cb) {
		_context = context;
		_isDebug = isDebug;
		// A null tag falls back to DEFAULT_TAG.
		_TAG = debugTag == null ? DEFAULT_TAG : debugTag;
		_updateCB = cb;
		// The no-argument Handler binds to the Looper of the thread calling init and throws if
		// that thread has none.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showUpdate((XXDataReport.ResponseUpdate) msg.obj);
			}
		};
		XXDataReport.RequestUpdate request = XXDataReport.RequestUpdate.newBuilder()
				.setRequestBase(GetRequestBase.get("REQUESTUPDATE"))
				.setUserInfo(GetUserInfo.get(context, channelId)).setType(type).build();
		// Log writes only when isDebug was passed as true.
		Log("update params=" + request.toString());
		AsyncNetRunner.requst(url, request.toByteArray(), new HttpRequestListener() {
			@Override
			public void onIOException(IOException e) {
				Log("onIOException");
			}

			@Override
			public void onComplete(byte[] data) {
				// A null body is only logged and no dialog appears.
				if (data == null) {
					Log("update server error");
					return;
				}
				try {
					XXDataReport.ResponseUpdate response = XXDataReport.ResponseUpdate.parseFrom(data);
					// Any other kind, such as no update, is ignored here.
					if (response.getKind() == XXDataReport.UpdateKind.UPDATE_OPTIONAL
							|| response.getKind() == XXDataReport.UpdateKind.UPDATE_FORCE) {
						// The response rides in obj, which handleMessage casts back for
						// showUpdate.
						_handler.sendMessage(_handler.obtainMessage(0, response));
					}
				} catch (InvalidProtocolBufferException e) {
					// A body that fails to parse shows no dialog and only prints the stack trace.
					e.printStackTrace();
				}
			}
		});
	}

	private void showUpdate(final XXDataReport.ResponseUpdate update) {
		final boolean force = update.getKind() == XXDataReport.UpdateKind.UPDATE_FORCE;
		// When the update is forced, the dialog cannot be cancelled by Back or by an outside tap,
		// so only its two buttons close it.
		new AlertDialog.Builder(_context).setTitle("发现新版本").setMessage(update.getDesc())
				.setCancelable(!force)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The update URL opens in whatever app handles ACTION_VIEW.
						_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getUrl())));
						if (force) {
							// A forced update leaves the game even after the download page has
							// been opened.
							_updateCB.forceExit();
						}
					}
				})
				.setNegativeButton(force ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For an optional update the negative button only dismisses the dialog.
						if (force) {
							_updateCB.forceExit();
						}
					}
				}).create().show();
	}

	private void Log(String content) {
		if (_isDebug) {
			Log.d(_TAG, content);
		}
	}

	/**
	 * Called when a forced update leaves the game.
	 */
	public interface IUpdateStatueCB {
		void forceExit();
	}
}
