/*
 * Holds a verified order-query reply: the envelope fields status, secure_mode and sign, the full
 * JSON text, and an OrderDetail parsed from the rsp_data string. parse accepts only a reply whose
 * status is "ok" and whose secure_mode is "RSA". It verifies the RSA signature over status,
 * secure_mode and rsp_data with AppHolder.publicKey, and only then fills the object. The handlers
 * keep rawResponse in order history and read the order status from the detail.
 */
package cn.uc.paysdk.core.response;

import android.text.TextUtils;

import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.params.ParamsSortUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryResponse {

	private String status;
	private String sign;
	private String secureMode;
	/**
	 * The whole reply as received, which the polling handlers store in order history through
	 * updateQueryResult.
	 */
	private String rawResponse;

	private OrderDetail orderDetail;

	/**
	 * Fields of one order as the server reports them. parse never sets extraRef, and remark is
	 * filled by callers.
	 */
	public static class OrderDetail {
		private String tradeId;
		private String orderId;
		private String extraRef;
		private String productName;
		private String orderAmount;
		private String orderStatus;
		private String payType;
		private String orderTime;
		private String finishTime;
		private String attachInfo;
		private String remark;

		public String getTradeId() {
			return tradeId;
		}

		public void setTradeId(String tradeId) {
			this.tradeId = tradeId;
		}

		public String getOrderId() {
			return orderId;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public String getExtraRef() {
			return extraRef;
		}

		public void setExtraRef(String extraRef) {
			this.extraRef = extraRef;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(String orderAmount) {
			this.orderAmount = orderAmount;
		}

		public String getOrderStatus() {
			return orderStatus;
		}

		public void setOrderStatus(String orderStatus) {
			this.orderStatus = orderStatus;
		}

		public String getPayType() {
			return payType;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public String getOrderTime() {
			return orderTime;
		}

		public void setOrderTime(String orderTime) {
			this.orderTime = orderTime;
		}

		public String getFinishTime() {
			return finishTime;
		}

		public void setFinishTime(String finishTime) {
			this.finishTime = finishTime;
		}

		public String getAttachInfo() {
			return attachInfo;
		}

		public void setAttachInfo(String attachInfo) {
			this.attachInfo = attachInfo;
		}

		// 这个信息不在查询结果中，需要手动设置
		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

	}

	public String getStatus() {
		return status;
	}

	public void setOrderDetail(OrderDetail orderDetail) {
		this.orderDetail = orderDetail;
	}

	public String getSecureMode() {
		return secureMode;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSign() {
		return sign;
	}

	public void setSecureMode(String secureMode) {
		this.secureMode = secureMode;
	}

	public OrderDetail getOrderDetail() {
		return orderDetail;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public void setRawResponse(String rawResponse) {
		this.rawResponse = rawResponse;
	}

	public static OrderQueryResponse parse(String json) throws JSONException, Exception {

		OrderQueryResponse response = new OrderQueryResponse();

		JSONObject root = new JSONObject(json);

		String status = root.getString("status");

		// Any status other than "ok", case ignored, raises an exception that carries the reply's
		// error_msg.
		if (root.getString("status") == null || !status.equalsIgnoreCase("ok")) {
			throw new Exception("Query Server return error. status is not ok." + "msg:" + root.getString("error_msg"));
		}

		String secureMode = root.getString("secure_mode");

		if (!secureMode.equalsIgnoreCase("RSA")) {
			throw new Exception("SDK not support " + secureMode + " secure mode.");
		}

		String sign = root.getString("sign");

		String rspData = root.getString("rsp_data");

		// The signed string is built from exactly these three values as received, so rsp_data is
		// verified as a raw string before it is parsed as JSON.
		Map<String, String> synParams = new HashMap<String, String>();

		synParams.put("status", status);
		synParams.put("secure_mode", secureMode);
		synParams.put("rsp_data", rspData);

		String synString = ParamsSortUtils.buildSignString(synParams);

		String publicKey = AppHolder.publicKey;

		// A reply that fails verification raises before any field of the response is set.
		if (!RsaUtil.verify(synString, sign, publicKey)) {
			throw new Exception("Verify signature occur error,invalid data.");
		}

		response.setRawResponse(json);

		response.setStatus(root.getString("status"));
		response.setSecureMode(root.getString("secure_mode"));
		response.setSign(root.getString("sign"));

		String orderData = root.getString("rsp_data");

		// An empty rsp_data raises even though the signature was valid.
		if (TextUtils.isEmpty(orderData)) {
			throw new Exception("Query body is empty.");
		}

		JSONObject body = new JSONObject(orderData);

		OrderDetail detail = new OrderDetail();

		response.setOrderDetail(detail);

		// trade_id, prd_name, order_amt, order_status, pay_type and order_time are required, and a
		// missing one throws JSONException. order_id, finish_time and attach_info are optional and
		// stay null when absent.
		detail.setTradeId(body.getString("trade_id"));
		if (body.has("order_id")) {
			detail.setOrderId(body.getString("order_id"));
		}

		detail.setProductName(body.getString("prd_name"));
		detail.setOrderAmount(body.getString("order_amt"));
		detail.setOrderStatus(body.getString("order_status"));
		detail.setPayType(body.getString("pay_type"));
		detail.setOrderTime(body.getString("order_time"));

		if (body.has("finish_time")) {
			detail.setFinishTime(body.getString("finish_time"));
		}

		if (body.has("attach_info")) {
			detail.setAttachInfo(body.getString("attach_info"));
		}

		return response;

	}

}
