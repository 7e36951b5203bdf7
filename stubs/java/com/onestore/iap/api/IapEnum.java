// Stand-in for ONE store IAP's IapEnum: the product types a query or purchase names.
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String m_strType;

        ProductType(String p_strType) {
            m_strType = p_strType;
        }

        public String getType() {
            return m_strType;
        }
    }
}
