// Stand-in for the Kakao SDK's ErrorResult: the message of a failed request.
package com.kakao.network;

public class ErrorResult {

    private final String m_strErrorMessage;

    public ErrorResult(String p_strErrorMessage) {
        m_strErrorMessage = p_strErrorMessage;
    }

    public String getErrorMessage() {
        return m_strErrorMessage;
    }
}
