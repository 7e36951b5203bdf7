// Stand-in for ONE store IAP's PurchaseData: one purchase as the store signed it. The billing
// stand-in hands none out; only a test may build one (see PurchaseClient.g_testPurchase).
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {

    private final String m_strPurchaseData;
    private final String m_strSignature;
    private final JSONObject m_json;

    /** p_strPurchaseData is the signed JSON text with orderId, productId and purchaseId. */
    public PurchaseData(String p_strPurchaseData, String p_strSignature) throws JSONException {
        m_strPurchaseData = p_strPurchaseData;
        m_strSignature = p_strSignature;
        m_json = new JSONObject(p_strPurchaseData);
    }

    public String getPurchaseData() {
        return m_strPurchaseData;
    }

    public String getSignature() {
        return m_strSignature;
    }

    public String getOrderId() {
        return m_json.optString("orderId");
    }

    public String getProductId() {
        return m_json.optString("productId");
    }

    public String getPurchaseId() {
        return m_json.optString("purchaseId");
    }

    @Override
    public String toString() {
        return m_strPurchaseData;
    }
}
