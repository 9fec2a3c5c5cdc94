package cn.uc.paysdk.core;

import cn.uc.paysdk.SharedVars;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.prefs.SdkPrefs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import stubs.PayServer;

/**
 * Puts a test behind the pay SDK's key gate: the key file is not shipped, so the keys the gate
 * would load are a pair the test generates, handed to the SDK and to the stand-in gateway.
 */
public class PayGate {
    public static PayServer open(String gameId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DexLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(DaoFactory.class, "logDB", null);
        ReflectionHelpers.setStaticField(DaoFactory.class, "orderDB", null);
        ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
        SharedVars.context = app;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair client = generator.generateKeyPair();
        KeyPair gateway = generator.generateKeyPair();
        PayServer server = new PayServer();
        server.clientPublicKey = client.getPublic();
        server.serverPrivateKey = gateway.getPrivate();
        SdkPrefs.apiServer = server.url();
        SdkPrefs.logServer = server.url();
        AppHolder.appContext = app;
        AppHolder.privateKey = Base64.getEncoder().encodeToString(client.getPrivate().getEncoded());
        AppHolder.publicKey = Base64.getEncoder().encodeToString(gateway.getPublic().getEncoded());
        AppHolder.gameId = gameId;
        AppHolder.userId = "u1";
        AppHolder.bizId = "PP";
        AppHolder.channelId = "ch1";
        return server;
    }

    /** A pay configuration of one category for any amount with these channel codes. */
    public static JSONArray config(String... codes) throws Exception {
        JSONObject category = new JSONObject().put("name", "all").put("values", new JSONArray().put(0))
                .put("pay_type_list", new JSONArray(codes));
        return new JSONArray().put(new JSONObject().put("pay_ctg", new JSONArray().put("all"))
                .put("pay_ctg_list", new JSONObject().put("all", category)));
    }
}
