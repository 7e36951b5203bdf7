// Stand-in for the Kakao SDK's ButtonObject: a button under a feed, with its title and link.
package com.kakao.message.template;

public class ButtonObject {

    private final String m_strTitle;
    private final LinkObject m_link;

    public ButtonObject(String p_strTitle, LinkObject p_link) {
        m_strTitle = p_strTitle;
        m_link = p_link;
    }

    @Override
    public String toString() {
        return m_strTitle + ": " + m_link;
    }
}
