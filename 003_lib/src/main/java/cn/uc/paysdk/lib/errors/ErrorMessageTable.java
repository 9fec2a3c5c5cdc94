/*
 * Static SparseArray lookup from code to message; get returns null for unlisted codes such as
 * 4098.
 */
package cn.uc.paysdk.lib.errors;

import android.util.SparseArray;

/**
 * The pay SDK's error codes and their texts.
 */
public class ErrorMessageTable {
	public static final SparseArray<String> messages = new SparseArray<String>();

	static {
		messages.put(4095, "初始化未完成");
		messages.put(4096, "参数为空");
		messages.put(4097, "未初始化或初始化失败");
		messages.put(4100, "回调为空");
		messages.put(4101, "上下文为空");
		messages.put(4102, "Intent为空");
		// Same text as 4096.
		messages.put(4103, "参数为空");
		messages.put(4104, "支付失败");
	}
}
