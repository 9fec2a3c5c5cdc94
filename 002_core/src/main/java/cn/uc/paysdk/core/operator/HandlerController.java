/*
 * Starts and stops the SDK's periodic order work: the order heartbeat, the history order query,
 * the remote server order sync and the log upload. Each is started by posting message 0 to its own
 * Handler. controllerStart clears the shared query queue, calls markThirtyMinsOrder and posts the
 * first messages. controllerStop removes pending messages from the static handler list and from
 * the four handlers.
 */
package cn.uc.paysdk.core.operator;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.order.handler.HistoryOrderQueryHandler;
import cn.uc.paysdk.core.order.handler.LogUploadHandler;
import cn.uc.paysdk.core.order.handler.OrderHeartBeatHandler;
import cn.uc.paysdk.core.order.handler.RemoteServerOrderSyncHandler;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Vector;

public class HandlerController {
	/**
	 * Shared across all instances. Handlers registered here lose messages 0 to 7 and are dropped
	 * from the list whenever any controller stops.
	 */
	public static Vector<Handler> handlers = new Vector<Handler>();

	/* 日志TAG */
	private final String TAG = "HandlerController";

	private Handler orderQueryHandler = null;

	private Handler orderSyncHandler = null;

	private Handler pollHandler = null;

	private Handler timeoutHandler = null;

	private void removeAllMessages() {
		for(Handler handler: handlers) {
			// Only what codes 0 through 7 are removed; a message with any other what code stays
			// queued.
			for(int what=0;what<8;what++){
				handler.removeMessages(what);	
			}
		}

		handlers.clear();
	}

	// 启动Handler获取心跳数据
	private void startTimers(Context activity) {
		// 启动时钟
		if (orderQueryHandler == null) {
			// The heartbeat waits OrderHeartBeatHandler.intervalMs, the history query and remote
			// sync run at once, and the log upload runs after one second. Each handler is created
			// once per controller instance. Every call posts another message 0, even if one is
			// still pending.
			orderQueryHandler = OrderHeartBeatHandler
					.createHandler(activity);
		}

		// 启动同步交易状态
		Logs.d(TAG, "start order query timer");
		// 心跳
		orderQueryHandler.sendEmptyMessageDelayed(0,
				OrderHeartBeatHandler.intervalMs);

		// 同步交易状态存储
		if(orderSyncHandler == null){
			orderSyncHandler = HistoryOrderQueryHandler.createHandler(activity);
		}

		Logs.d(TAG, "start history order sycn timer");

		orderSyncHandler.sendEmptyMessageDelayed(0, 0L);

		// 启动客户端远程订单同步处理器
		if(pollHandler == null){
			pollHandler = RemoteServerOrderSyncHandler
					.createSyncHandler(activity);
		}

		pollHandler
				.sendEmptyMessageDelayed(0, 0L);

		// 启动日志上传
		if(timeoutHandler == null){
			timeoutHandler = LogUploadHandler
					.createUploadHandler(activity);
		}

		timeoutHandler.sendEmptyMessageDelayed(0, 1000L);
	}

	// 启动时钟获取心跳数据
	public void controllerStart(Context activity) {

		try {
			ShareVars.pendingQueries.clear();
			Logs.d(TAG, "controllerStart, 清空tradeIdStore列表成功");
		} catch (Exception ex) {
			ex.printStackTrace();
			Logs.e(TAG, "controllerStart， 清空tradeIdStore列表失败!" + ex.toString());
		}

		HistoryOrderDao.markThirtyMinsOrder(activity, "");
		startTimers(activity);
	}

	// 停止时钟线程
	public void controllerStop(Context activity) {
		removeAllMessages();
		
		if (orderQueryHandler != null) {
			orderQueryHandler.removeMessages(0);
		}

		if (orderSyncHandler != null) {
			orderSyncHandler
					.removeMessages(0);
		}

		if (pollHandler != null) {
			pollHandler.removeMessages(0);
		}

		if (timeoutHandler != null) {
			timeoutHandler.removeMessages(0);
		}
	}
}
