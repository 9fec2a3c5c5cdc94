package com.veltevio.flplatform.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A fresh order id per purchase: the time to the millisecond followed by the item id.
 */
public class OrderIdUtil {
    public static String getOrderId(String itemID) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date()) + itemID;
    }
}
