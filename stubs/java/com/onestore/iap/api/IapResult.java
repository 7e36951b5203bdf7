// Stand-in for ONE store IAP's IapResult: the code and description of a failed billing call.
package com.onestore.iap.api;

public class IapResult {

    public static final int RESULT_NOT_PAID = 1;

    private final int m_nCode;
    private final String m_strDescription;

    public IapResult(int p_nCode, String p_strDescription) {
        m_nCode = p_nCode;
        m_strDescription = p_strDescription;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + m_nCode + ", description=" + m_strDescription + "}";
    }
}
