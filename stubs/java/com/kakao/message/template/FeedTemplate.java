// Stand-in for the Kakao SDK's FeedTemplate: a feed message made of one content and its buttons.
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {

    private final ContentObject m_content;
    private final List<ButtonObject> m_lstButtons;

    private FeedTemplate(Builder p_builder) {
        m_content = p_builder.m_content;
        m_lstButtons = new ArrayList<ButtonObject>(p_builder.m_lstButtons);
    }

    @Override
    public String toString() {
        return m_content + (m_lstButtons.isEmpty() ? "" : " " + m_lstButtons);
    }

    public static Builder newBuilder(ContentObject p_content) {
        return new Builder(p_content);
    }

    public static class Builder {
        private final ContentObject m_content;
        private final List<ButtonObject> m_lstButtons = new ArrayList<ButtonObject>();

        private Builder(ContentObject p_content) {
            m_content = p_content;
        }

        public Builder addButton(ButtonObject p_button) {
            m_lstButtons.add(p_button);
            return this;
        }

        public FeedTemplate build() {
            return new FeedTemplate(this);
        }
    }
}
