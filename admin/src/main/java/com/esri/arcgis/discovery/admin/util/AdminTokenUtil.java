package com.esri.arcgis.discovery.admin.util;

import com.esri.arcgis.discovery.admin.AdminException;
import com.esri.arcgis.discovery.admin.store.ConfigStore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Tokens with which the site's machines call each other's admin. */
public final class AdminTokenUtil {

    /** Referer under which admin tokens are issued and sent. */
    public static final String ADMIN_REFERER = "admin";

    private static final long TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000L;

    private AdminTokenUtil() {
    }

    /** Returns "expiry.signature": the expiry time in ms, signed with HMAC-SHA256 keyed by the site password. */
    public static String generateAdminToken(ConfigStore store) throws AdminException, GeneralSecurityException {
        String expiry = Long.toString(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(store.getSitePassword().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] signature = mac.doFinal((ADMIN_REFERER + expiry).getBytes(StandardCharsets.UTF_8));
        return expiry + "." + HexFormat.of().formatHex(signature);
    }
}
