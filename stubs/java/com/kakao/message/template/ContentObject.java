// Stand-in for the Kakao SDK's ContentObject: title, image, link and description of a feed.
package com.kakao.message.template;

public class ContentObject {

    private final String m_strTitle;
    /**
     * Stored but never read here, so the printed feed shows no image; the Kakao SDK sends it to
     * KakaoTalk as the feed's picture.
     */
    private final String m_strImageUrl;
    private final LinkObject m_link;
    private final String m_strDescription;

    private ContentObject(Builder p_builder) {
        m_strTitle = p_builder.m_strTitle;
        m_strImageUrl = p_builder.m_strImageUrl;
        m_link = p_builder.m_link;
        m_strDescription = p_builder.m_strDescription;
    }

    @Override
    public String toString() {
        return m_strTitle + " / " + m_strDescription + " / " + m_link;
    }

    public static Builder newBuilder(String p_strTitle, String p_strImageUrl, LinkObject p_link) {
        return new Builder(p_strTitle, p_strImageUrl, p_link);
    }

    public static class Builder {
        private final String m_strTitle;
        private final String m_strImageUrl;
        private final LinkObject m_link;
        private String m_strDescription;

        private Builder(String p_strTitle, String p_strImageUrl, LinkObject p_link) {
            m_strTitle = p_strTitle;
            m_strImageUrl = p_strImageUrl;
            m_link = p_link;
        }

        public Builder setDescrption(String p_strDescription) {
            m_strDescription = p_strDescription;
            return this;
        }

        public ContentObject build() {
            return new ContentObject(this);
        }
    }
}
