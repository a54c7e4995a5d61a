package com.jalvebex.Speak_2_LetterWords.IABUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, known by its product id.
 */
public class Purchase {
    private final String mSku;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
