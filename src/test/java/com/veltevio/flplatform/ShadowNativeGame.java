/*
 * Gives the listed JNIDelegateProxy methods Java bodies under Robolectric, so the app's callbacks
 * to the game end up in a shared list. Each method turns its arguments into one "name(args)"
 * string and appends it to calls. StartExample reads that list by index, so it prints only the
 * entries added since its last report.
 */
package com.veltevio.flplatform;

import com.veltevio.flplatform.util.JNIDelegateProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the game's native library: records each native callback as "name(args)".
 */
@Implements(JNIDelegateProxy.class)
public class ShadowNativeGame {
    /**
     * Nothing here clears it, so it grows for the whole run; readers keep their own index into it
     * rather than emptying it.
     */
    public static final List<String> calls = new ArrayList<String>();

    private static void record(String call) {
        calls.add(call);
    }

    @Implementation
    public static void purchaseCallback(String extras) {
        // String concatenation records a null argument as the text "null", for example
        // "purchaseCallback(null)".
        record("purchaseCallback(" + extras + ")");
    }

    @Implementation
    public static void loginCallback(String json) {
        record("loginCallback(" + json + ")");
    }

    @Implementation
    public static void sendErrorMsg(String msg) {
        record("sendErrorMsg(" + msg + ")");
    }

    @Implementation
    public static void didVideoPlayFinish() {
        record("didVideoPlayFinish()");
    }

    @Implementation
    public static void didShareFinish(int extra) {
        record("didShareFinish(" + extra + ")");
    }

    @Implementation
    public static void luaEventDispatch(String extra) {
        record("luaEventDispatch(" + extra + ")");
    }

    @Implementation
    public static void awardPro(String jsonStr) {
        record("awardPro(" + jsonStr + ")");
    }

    @Implementation
    public static void changeConfig(String keyStr, String valueString) {
        // Both arguments go into one entry joined by a comma: changeConfig("a", "b") records
        // "changeConfig(a,b)".
        record("changeConfig(" + keyStr + "," + valueString + ")");
    }

    @Implementation
    public static void confirmExitGame() {
        record("confirmExitGame()");
    }

    @Implementation
    public static void giftExchangeCallback(String extra) {
        record("giftExchangeCallback(" + extra + ")");
    }

    @Implementation
    public static void sevenDaysGiftCallback(String extra) {
        record("sevenDaysGiftCallback(" + extra + ")");
    }
}
