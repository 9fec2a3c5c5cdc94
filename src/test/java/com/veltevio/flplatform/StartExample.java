package com.veltevio.flplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.flplatform.util.JNIDelegateProxy;
import com.veltevio.flplatform.util.OpenUDID_manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import cn.uc.paysdk.lib.prefs.SdkPrefs;

import com.solvoza.sdk.request.BaseRequestHandler;

import stubs.ApiServer;
import stubs.GameServer;
import stubs.PayServer;

/**
 * Starts the app and makes the calls that -Dcalls lists as the game's native code would:
 * "JNIProxy_name|arg|arg;JNIProxy_other", against the stand-in servers (the game server with one gift code
 * (-DgiftCode, ABC123 by default) and a seven-day gift (id 7, three login days); the SDK API and pay
 * servers). Prints what comes
 * back to the game and onto the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.veltevio.flplatform.util", shadows = ShadowNativeGame.class)
public class StartExample {
    /**
     * Each counter is an index into a list that only grows; report() prints from it to the list's
     * end and leaves it there.
     */
    private int toastsSeen;
    private int dialogsSeen;
    private int callbacksSeen;

    @Test
    public void run() throws Exception {
        BaseRequestHandler.apiServer = new ApiServer().url();
        PayServer pay = new PayServer();
        SdkPrefs.apiServer = pay.url();
        SdkPrefs.logServer = pay.url();
        GameServer server = GameStarter.newServer();
        // The code gives gift 5 twice; GameServer hands its gifts out once and then answers
        // Already_Used for that code.
        GameServer.GiftCode code = new GameServer.GiftCode();
        code.gifts.add(GameServer.gift(5, 2));
        server.giftCodes.put(System.getProperty("giftCode", "ABC123"), code);
        // A seven-day check that names any id other than 7 is answered Not_Exists; id 7 gives item
        // 1 five hundred times, once per udid.
        server.sevenDaysGiftId = 7;
        server.sevenDaysGifts.add(GameServer.gift(1, 500));
        System.out.println("game server: " + server.url() + ", gift code " + System.getProperty("giftCode", "ABC123")
                + ", seven-day gift 7");
        GameStarter.start();
        // Keyed by the device's OpenUDID; players who are not listed count as one login day, and
        // this one counts as three.
        server.loginDays.put(OpenUDID_manager.getOpenUDID(), 3);
        report();
        // A missing or empty property splits into one empty segment, which is skipped, so only
        // startup gets reported.
        String calls = System.getProperty("calls", "");
        for (String call : calls.split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            // The -1 limit keeps trailing empty fields: "JNIProxy_x|a|" gives three parts, which
            // passes an empty string as the second argument.
            String[] parts = call.trim().split("\\|", -1);
            System.out.println("> " + call.trim());
            Object result = invoke(parts);
            if (result != null) {
                System.out.println("  returned: " + result);
            }
            report();
        }
    }

    /**
     * Takes the first public JNIDelegateProxy method whose name and parameter count match, and
     * calls it statically. Text arguments are parsed for int, float and boolean parameters; all
     * other parameters get the string. For a method (int, String), "name|3|x" calls it with 3 and
     * "x". Boolean.valueOf gives false for anything but "true", and bad numbers throw.
     */
    private static Object invoke(String[] parts) throws Exception {
        for (Method m : JNIDelegateProxy.class.getMethods()) {
            if (m.getName().equals(parts[0]) && m.getParameterCount() == parts.length - 1) {
                Object[] args = new Object[parts.length - 1];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    String a = parts[i + 1];
                    args[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == float.class ? Float.valueOf(a)
                            : types[i] == boolean.class ? Boolean.valueOf(a) : a;
                }
                return m.invoke(null, args);
            }
        }
        throw new IllegalArgumentException("no such call: " + String.join("|", parts));
    }

    /** Runs the main looper while answers come in, then prints what is new. */
    private void report() throws InterruptedException {
        // Idles the main looper 20 times, 50 ms apart (about one second), so work posted to it
        // while server answers arrive runs before printing.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (; callbacksSeen < ShadowNativeGame.calls.size(); callbacksSeen++) {
            System.out.println("  native: " + ShadowNativeGame.calls.get(callbacksSeen));
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            Toast toast = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().get(toastsSeen);
            // Reads the shadow's "text" field by reflection.
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        for (; dialogsSeen < ShadowDialog.getShownDialogs().size(); dialogsSeen++) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(dialogsSeen);
            // Only dialogs with the standard android.R.id.message view print their text; other
            // dialogs print the dialog object itself.
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("  dialog: " + (message == null ? dialog : message.getText()));
        }
        Application app = RuntimeEnvironment.getApplication();
        // Each intent returned is removed from the shadow's queue, so this loop drains it and
        // needs no counter.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  activity: " + started);
        }
    }
}
