/*
 * Reads the categories from ShareVars.orderRecord on every call, so it keeps no copy and follows
 * whichever AuthResponse was stored last.
 */
package cn.uc.paysdk.core.protocol.response.auth;

import cn.uc.paysdk.core.gateway.AuthResponse;
import cn.uc.paysdk.core.notify.ShareVars;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay configuration of the last AuthResponse parsed; empty before one arrives.
 */
public class PayConfiguration {
    private static final PayConfiguration INSTANCE = new PayConfiguration();

    public static PayConfiguration getInstance() {
        return INSTANCE;
    }

    public List<AuthResponse.PayCategory> getPayCategories() {
        AuthResponse auth = ShareVars.orderRecord;
        // A null at any step gives a new empty list, so callers never receive null.
        if (auth == null || auth.getPayConfig() == null || auth.getPayConfig().getCategories() == null) {
            return new ArrayList<AuthResponse.PayCategory>();
        }
        return auth.getPayConfig().getCategories();
    }
}
