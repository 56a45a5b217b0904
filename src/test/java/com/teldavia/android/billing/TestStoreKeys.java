package com.teldavia.android.billing;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tests' own store signing key. The app ships no key (base_64_encoded_public_key is empty),
 * so no purchase verifies in it; a paid test puts this key's public half into the IabHelper the
 * app created and has the billing stand-in serve purchases signed with the private half.
 */
public final class TestStoreKeys {
    private static KeyPair sKeys;

    private TestStoreKeys() {
    }

    private static synchronized KeyPair keys() throws GeneralSecurityException {
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            sKeys = generator.generateKeyPair();
        }
        return sKeys;
    }

    /** Makes the helper verify purchases against the tests' key. */
    public static void trust(IabHelper helper) throws Exception {
        Field key = IabHelper.class.getDeclaredField("mSignatureBase64");
        key.setAccessible(true);
        key.set(helper, Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()));
    }

    /** The purchase JSON the store reports for a subscription bought with this payload. */
    public static String purchase(String sku, String token, String payload) throws JSONException {
        return new JSONObject().put("orderId", "GPA.0000-" + token).put("packageName", "com.teldavia.android")
                .put("productId", sku).put("purchaseTime", 1500000000000L).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
    }

    /** The store's signature of the purchase JSON, Base64. */
    public static String sign(String purchaseJson) throws GeneralSecurityException {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys().getPrivate());
        signature.update(purchaseJson.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }
}
