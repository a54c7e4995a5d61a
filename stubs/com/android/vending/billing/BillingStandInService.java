/*
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid:
 * billing supported, nothing owned, every purchase request refused (item unavailable).
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class BillingStandInService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", RESULT_OK);
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle refused = new Bundle();
            // The store answers a buy request for an item it has with a BUY_INTENT; here every SKU
            // gets only code 4.
            refused.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return refused;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
