// Stand-in for the Kakao SDK's LinkObject: the addresses a feed or button opens.
package com.kakao.message.template;

public class LinkObject {

    private final String m_strWebUrl;
    /**
     * Never read here, so only the web URL is printed, while the Kakao SDK sends both URLs to
     * KakaoTalk.
     */
    private final String m_strMobileWebUrl;

    private LinkObject(Builder p_builder) {
        m_strWebUrl = p_builder.m_strWebUrl;
        m_strMobileWebUrl = p_builder.m_strMobileWebUrl;
    }

    @Override
    public String toString() {
        return m_strWebUrl;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String m_strWebUrl;
        private String m_strMobileWebUrl;

        public Builder setWebUrl(String p_strWebUrl) {
            m_strWebUrl = p_strWebUrl;
            return this;
        }

        public Builder setMobileWebUrl(String p_strMobileWebUrl) {
            m_strMobileWebUrl = p_strMobileWebUrl;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(this);
        }
    }
}
