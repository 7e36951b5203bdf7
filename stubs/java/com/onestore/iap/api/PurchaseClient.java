// Stand-in for ONE store IAP's PurchaseClient: a billing stand-in that answers unpaid. It connects
// and reports billing as supported, but holds no purchases (queries return an empty list) and a
// purchase flow never succeeds: it ends in onError with RESULT_NOT_PAID. Only a test may set
// g_testPurchase to have the purchase flow hand that purchase over (and consume it); its signature
// is still checked by the app.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    /** null outside tests: no purchase is ever paid. */
    public static PurchaseData g_testPurchase = null;

    private ServiceConnectionListener m_connectionListener = null;

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener {
        void onSuccess();

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult p_result);
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<PurchaseData> p_lstPurchaseData, String p_strProductType);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult p_result);
    }

    public interface PurchaseFlowListener {
        void onSuccess(PurchaseData p_purchaseData);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult p_result);
    }

    public interface ConsumeListener {
        void onSuccess(PurchaseData p_purchaseData);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();

        void onError(IapResult p_result);
    }

    public PurchaseClient(Context p_context, String p_strPublicKey) {
    }

    public void connect(ServiceConnectionListener p_listener) {
        m_connectionListener = p_listener;
        p_listener.onConnected();
    }

    public void terminate() {
        if (m_connectionListener != null) {
            ServiceConnectionListener w_listener = m_connectionListener;
            m_connectionListener = null;
            w_listener.onDisconnected();
        }
    }

    /** There is no store app to update or install. */
    public static void launchUpdateOrInstallFlow(Activity p_activity) {
    }

    public void isBillingSupportedAsync(int p_nApiVersion, BillingSupportedListener p_listener) {
        p_listener.onSuccess();
    }

    public void queryPurchasesAsync(int p_nApiVersion, String p_strProductType, QueryPurchaseListener p_listener) {
        p_listener.onSuccess(new ArrayList<PurchaseData>(), p_strProductType);
    }

    public void launchPurchaseFlowAsync(int p_nApiVersion, Activity p_activity, int p_nRequestCode, String p_strProductId,
            String p_strProductName, String p_strProductType, String p_strDevPayload, String p_strGameUserId,
            boolean p_bPromotionApplicable, PurchaseFlowListener p_listener) {
        if (g_testPurchase != null) {
            p_listener.onSuccess(g_testPurchase);
        } else {
            p_listener.onError(new IapResult(IapResult.RESULT_NOT_PAID, "not paid: " + p_strProductId));
        }
    }

    /** Only the purchase a test handed over can be consumed; the store holds no other. */
    public void consumeAsync(int p_nApiVersion, PurchaseData p_purchaseData, ConsumeListener p_listener) {
        if (p_purchaseData != null && p_purchaseData == g_testPurchase) {
            p_listener.onSuccess(p_purchaseData);
        } else {
            p_listener.onError(new IapResult(IapResult.RESULT_NOT_PAID, "no such purchase"));
        }
    }
}
