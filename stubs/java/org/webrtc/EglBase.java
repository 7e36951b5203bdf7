// Stand-in for WebRTC's EglBase (org.webrtc): the shared EGL context that the video renderers and
// the codecs would draw with. There is no GPU work: the context is only a token handed around.
package org.webrtc;

public class EglBase {

    /** The token of one EGL context. */
    public interface Context {
    }

    private final Context m_context = new Context() {
    };

    private EglBase() {
    }

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return m_context;
    }

    /** Nothing is held, so nothing is freed. */
    public void release() {
    }
}
