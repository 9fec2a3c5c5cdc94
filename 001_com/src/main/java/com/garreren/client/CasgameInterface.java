/*
 * Payment-facing class whose methods all have empty bodies. Both init overloads and initCellLoc
 * return true, the remaining methods return nothing, and no method reads its arguments. The nested
 * classes only hold int constants: result codes 0 and -1, and skin indices. Callers can pass or
 * compare these, but nothing in this class reads them.
 */
package com.garreren.client;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * 计费接口（空实现）
 */
public final class CasgameInterface {
	
	// 计费结果码
	public class BillingResult {		
		/**
		 * 成功
		 */
		public static final int SUCCESS = 0;
		/**
		 * 失败
		 */
		public static final int FAILED = -1;
	}
	
	/**
	 * Skin index constants 0 through 3; ONE_313 is the fourth value, 3.
	 */
	public class MMSkin {
		public static final int ONE = 0;
		public static final int TWO = 1;
		public static final int THREE = 2;
		public static final int ONE_313 = 3;
	}

    /**
     * Index values 0 and 1. orderView takes an int woShopSkin, but it ignores that argument like
     * every other one.
     */
    public class WoShopSkin {
        public static final int Skin_130 = 0;
        public static final int Skin_201 = 1;
    }
	
	public static void setIsFilterSMS(Context context,boolean ifFilter){
	}
	
	/**
	 * Declared to throw Exception, yet the body only returns true, so a caller's catch block never
	 * runs for this call.
	 */
	public static boolean init(Activity context, boolean ifFilter)
			throws Exception {
		return true;
	}

	public static void getShowBuyInfo(Context context, Handler handler)
			throws Exception {
	}
	
	public static void getShowBuyInfo(Context context, Handler handler,String pcode)
			throws Exception {
	}

	public static void payReg(Context contextrere, Handler handlerhandlerre)
			throws Exception {
	}

    public static boolean init(Activity context)
            throws Exception {
		return  true;
    }

    public static boolean initCellLoc(Activity context, Handler handler)
            throws Exception {
		return  true;
    }


	public static void clean(Context contextQInterface) {
	}

	/**
	 * The body is empty, so nothing is ever posted to handlerinter and no order result arrives
	 * through it.
	 */
	public static void order(Context contextinter, int onstinter, Handler handlerinter,
                             Object codinter) {
	}

    public static void initMM(Activity context, String appId,
                              String appKey) {
    }

    /**
     * Takes thirteen arguments and uses none of them.
     */
    public static void orderView(Activity contextv, String codv, int priceV, String gamename, String phonev,
                                 String providerv, Handler handlerv, int skinv, int vicepaytype , int shopType, int timeType, int skinv4130, int woShopSkin) {
    }
	
}
