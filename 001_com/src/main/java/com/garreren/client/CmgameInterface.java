/*
 * Billing hooks with empty bodies: initCmgame declares Throwable but never throws, and
 * setBillingCancel stores nothing.
 */
package com.garreren.client;

import android.content.Context;

/**
 * 计费接口（空实现）
 */
public class CmgameInterface {
	
	/**
	 * 初始化接口
	 */
	public static void initCmgame(Context contextAAA,
            boolean isShowUICMinterface)throws Throwable{
	}

	public static void setBillingCancel(boolean isBillingCancelCMinterface) {
	}
}
