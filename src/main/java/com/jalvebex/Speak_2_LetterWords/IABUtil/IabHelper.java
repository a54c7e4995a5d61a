/*
 * Wraps the store's billing service in a setup-then-use sequence. startSetup must report success
 * before queryInventoryAsync or launchPurchaseFlow; otherwise those two throw
 * IllegalStateException. Those two share one async slot, mAsyncOperation, which flagStartAsync
 * claims and flagEndAsync releases before any listener runs, so a listener may start the next
 * operation. A query reads every page of owned items into an Inventory. A purchase is split
 * between launchPurchaseFlow, which opens the store's screen, and handleActivityResult, which the
 * activity must call with its own result. disposeWhenFinished unbinds, deferring itself while an
 * operation runs.
 */
package com.jalvebex.Speak_2_LetterWords.IABUtil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the store's in-app billing service (version 3): checks that billing is supported, lists
 * the owned purchases and asks for a purchase. A purchase counts only when its signature verifies
 * against the public key given to the constructor. One asynchronous operation runs at a time; its
 * result reaches the listener on the main thread.
 */
public class IabHelper {
    /**
     * Zero is the store's success code, and isSuccess tests for it alone. The negative codes,
     * -1001 down to -1006, are made by this class and are looked up in a separate table by
     * getResponseDesc.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_BILLING_UNAVAILABLE = -1006;
    /**
     * Indexed directly by store response code, so code 7 reads "Item Already Owned"; the order of
     * entries matters.
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User Canceled", "Unknown",
            "Billing Unavailable", "Item unavailable", "Invalid arguments provided to API",
            "Fatal Error during API action", "Item Already Owned", "Item not owned"};
    /**
     * Indexed by -1001 minus the helper code, so -1001 is entry 0 and -1006 is entry 5; a new
     * helper code needs its entry appended here in the same order.
     */
    private static final String[] HELPER_DESCRIPTIONS = {"Remote exception during initialization",
            "Bad response received", "Purchase signature verification failed",
            "Send intent failed", "User cancelled", "Billing service unavailable on device"};
    /**
     * Every call in this class passes this type, so subscriptions are never queried.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Thrown by flagStartAsync when a second operation starts before the first ends; the running
     * one is unaffected.
     */
    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so the posted inventory query and its listener run on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Set when disposal is asked for mid-operation; flagEndAsync reads it and finishes the
     * disposal.
     */
    private boolean mDisposeAfterAsync = false;
    /**
     * Name of the running async operation, or null when idle; it appears in the
     * IabAsyncInProgressException message.
     */
    private String mAsyncOperation = null;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Set only once a buy intent was obtained. handleActivityResult compares against it, and a
     * non-null mPurchaseListener marks a purchase as waiting for its answer.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context outlives any activity, so binding and unbinding don't tie the
        // helper to one screen.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the store's billing service and checks that it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection arriving after disposal is ignored, and the setup listener is then
                // never called.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Version 3 and the inapp type are the same values every later call passes.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Set only here, so setup counts as done only after the service answered OK. A
                    // non-OK code is passed on unchanged; for example, 3 reads as "Billing
                    // Unavailable".
                    mSetupDone = true;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A false return means no service could be bound. Clearing mServiceConn stops
        // disposeWhenFinished from unbinding a connection that was never made.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Lists the owned purchases; the result reaches the listener on the main thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Checked before the slot is claimed, so a helper that is not set up throws without
        // leaving mAsyncOperation set.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // The query runs later on the main thread, not inline, so the listener is never called
        // before this method returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                // Released before the listener runs, so the listener can start another operation.
                // If disposal was deferred, it happens here and sets mDisposed, and the listener
                // is then skipped.
                flagEndAsync();
                if (!mDisposed) listener.onQueryInventoryFinished(result, inventory);
            }
        });
    }

    /**
     * Fills the inventory page by page and returns the overall result. Purchases already added
     * stay in the inventory even when a later page fails.
     */
    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        // The first call passes a null token. Each reply may carry a token for the next page, and
        // a null or empty one ends the loop; for example, two pages mean two getPurchases calls,
        // the second with the first reply's token.
        do {
            Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            // An error on any page returns at once, with the earlier pages' purchases already in
            // the inventory.
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read together by index: entry i of the signature list signs entry
            // i of the data list.
            if (purchaseDataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // An item that fails verification is left out but the loop goes on, so one bad
                // signature still yields the other purchases, with a VERIFICATION_FAILED result at
                // the end.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(purchaseDataList.get(i)));
                } else {
                    logDebug("Purchase signature verification failed.");
                    verificationFailed = true;
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
        return verificationFailed
                ? new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).")
                : new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Asks the store for the item's purchase screen. A refusal reaches the listener at once; the
     * screen's answer comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            // The store may refuse here, for example with code 7 for an item already owned; the
            // slot is then released and the listener hears at once.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only once the store returned a buy intent; handleActivityResult matches the
            // activity's result against them.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The slot stays claimed after this returns; only handleActivityResult or one of the
            // catches below releases it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Takes the purchase screen's answer. Returns false for any other request.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false when no purchase is waiting, for example a second result with the same code
        // after the first was handled.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so a purchase is answered once and the listener may
        // launch another.
        mPurchaseListener = null;
        flagEndAsync();
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as OK.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // The checks run in order: a store error is reported ahead of a missing or bad signature,
        // which is reported ahead of a parse error.
        if (resultCode != Activity.RESULT_OK || responseCode != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (purchaseData == null || dataSignature == null || !verifyPurchase(purchaseData, dataSignature)) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Unbinds from the store now, or when the running asynchronous operation ends.
     */
    public void disposeWhenFinished() {
        // While an operation runs, disposal is only noted. flagEndAsync calls back here after
        // setting mAsyncOperation to null, so the second call goes through.
        if (mAsyncOperation != null) {
            mDisposeAfterAsync = true;
            return;
        }
        // mDisposed makes the pending service connection and the posted query skip their
        // listeners.
        mDisposed = true;
        // Clearing mSetupDone makes later query or purchase calls throw IllegalStateException
        // instead of using the cleared service.
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * True only when the signature is the store's signature of the data, made with the private
     * key that belongs to the public key given to the constructor.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded from the constructor's string on each call; a malformed key or
            // signature lands in the catch and counts as unverified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            // The signature arrives Base64-encoded, like the key.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * Store codes index RESPONSE_DESCRIPTIONS directly, and helper codes become an offset from
     * -1001. Example: -1003 gives 2, "Purchase signature verification failed". -1010 gives 9, past
     * the table, so it reads "-1010:Unknown". 12 is past the first table and gives -1013, so it
     * also falls through to "12:Unknown".
     */
    static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) return RESPONSE_DESCRIPTIONS[code];
        int helper = IABHELPER_REMOTE_EXCEPTION - code;
        if (helper >= 0 && helper < HELPER_DESCRIPTIONS.length) return HELPER_DESCRIPTIONS[helper];
        return code + ":Unknown";
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Any second async call fails until flagEndAsync runs. A purchase screen whose result never
     * reaches handleActivityResult keeps the slot claimed.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    /**
     * mAsyncOperation is cleared first so the deferred disposeWhenFinished call does not defer
     * again.
     */
    private void flagEndAsync() {
        mAsyncOperation = null;
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            disposeWhenFinished();
        }
    }

    /**
     * Logs only after enableDebugLogging(true).
     */
    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
