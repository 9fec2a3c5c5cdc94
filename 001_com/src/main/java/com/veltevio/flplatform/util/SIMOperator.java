/*
 * Maps the SIM operator code from TelephonyManager.getSimOperator (MCC plus MNC) to a small
 * integer: 1, 2 or 3 from fixed code lists, -1 when no code is reported and -2 for any unlisted
 * code.
 */
package com.veltevio.flplatform.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMOperator {
    //移動標識
    private static final String OPERATOR_CMCC1="46000";
    private static final String OPERATOR_CMCC2="46002";
    private static final String OPERATOR_CMCC3="46007";
    //聯通標識
    private static final String OPERATOR_UNICOM="46001";
    //電信標識
    private static final String OPERATOR_CHINANET1="46003";
    private static final String OPERATOR_CHINANET2="46009";

    /**
     * 1，移动卡
     * 2，电信卡
     * 3，联通卡
     * -2，查不到
     * @param context
     * @return -1->没插SIM卡
     */
    public static int getSIMOperator(Context context){
        TelephonyManager tel=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
        String operator=tel.getSimOperator();
        // An empty string is treated the same as null, so both return -1.
        if(operator==null||operator.equals("")){
            //没插卡
            return -1;
        }else{
            // The checks run in order, and each code appears in only one list; for example,
            // "46002" reaches the second check and returns 1, while "46099" falls through to -2.
            if(operator.equals(OPERATOR_UNICOM)){
                return 3;
            }else if(operator.equals(OPERATOR_CMCC1)||operator.equals(OPERATOR_CMCC2)||operator.equals(OPERATOR_CMCC3)){
                return 1;
            }else if(operator.equals(OPERATOR_CHINANET1)||operator.equals(OPERATOR_CHINANET2)){
                return 2;
            }else{
                //没标识的号码
            	return -2;
            }
        }
    }
}
