/*
 * Posts a JSON array of log entries as the single form field req_data through HttpRequester and
 * returns its boolean result. Any exception, including one from a null array, is caught and
 * reported as false.
 */
package cn.uc.paysdk.lib.utils;

import java.util.HashMap;

import org.json.JSONArray;

import cn.uc.paysdk.lib.http.HttpRequester;

/**
 * 日志上传类
 */
public class LogUploader {

	/**
	 * 日志上传
	 * @param url    上传地址
	 * @param jsonArray  日志数据
	 * @return boolean  日志是否上传成功
	 */
	public static boolean upload(String url, JSONArray jsonArray){
		boolean flag = false;
		try {
			HttpRequester binaryRequester = new HttpRequester();
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("req_data", jsonArray.toString());
			flag = binaryRequester.post(url, request);
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}
}
