/*
 * Checks helpers of the channel package under Robolectric. The network helpers are run against
 * networks set on the shadow ConnectivityManager; hex decoding must reject odd-length and non-hex
 * input; and encryptString must throw in this setup.
 */
package com.app.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilsTest {

    @Test
    public void networkHelpersFindActiveOrAnyConnectedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network made active: only the Wi-Fi check passes, and the detailed
        // type is the string wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(NetworkUtils.isWifiConnected(context));
        assertFalse(NetworkUtils.isMobileConnected(context));
        assertEquals("wifi", DeviceInfo.getNetworkTypeDetail(context));

        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Switching the active network to mobile flips both checks, and getActiveNetworkInfoOrAny
        // returns the active network when there is one.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        assertEquals(mobile, NetworkUtils.getActiveNetworkInfoOrAny(context));
        assertTrue(NetworkUtils.isMobileConnected(context));
        assertFalse(NetworkUtils.isWifiConnected(context));

        // With no active network and no networks at all, both the lookup and the type detail give
        // null instead of throwing.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        assertNull(NetworkUtils.getActiveNetworkInfoOrAny(context));
        assertNull(DeviceInfo.getNetworkTypeDetail(context));
    }

    @Test
    public void hexDecoderRefusesWhatIsNotHex() throws Exception {
        // Two hex digits per byte, so AB01 gives 0xAB and then 0x01.
        assertArrayEquals(new byte[] {(byte) 0xAB, 0x01}, HexDecoder.decode("AB01"));
        // ABC has an odd number of digits and ZZ has non-hex characters; each must throw
        // DecodeException, and fail is reached only if decode returns.
        for (String bad : new String[] {"ABC", "ZZ"}) {
            try {
                HexDecoder.decode(bad);
                fail(bad);
            } catch (DecodeException expected) {
            }
        }
    }

    @Test
    public void payloadEncodingIsRefusedWithTheBlankKey() {
        try {
            // Any RuntimeException counts as the expected refusal.
            RsaUtil.encryptString("{\"orderId\":\"1\"}");
            fail("the key is blank: nothing can be encoded");
        } catch (RuntimeException expected) {
        }
    }
}
