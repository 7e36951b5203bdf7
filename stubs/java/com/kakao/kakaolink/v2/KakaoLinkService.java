// Stand-in for the Kakao link SDK's KakaoLinkService: there is no KakaoTalk to hand the feed to, so
// sendDefault prints the feed on one line, where the start's user sees it, then reports success
// through the callback, with no network.
package com.kakao.kakaolink.v2;

import android.content.Context;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.callback.ResponseCallback;

public class KakaoLinkService {

    private static final KakaoLinkService g_instance = new KakaoLinkService();

    private KakaoLinkService() {
    }

    public static KakaoLinkService getInstance() {
        return g_instance;
    }

    public void sendDefault(Context p_context, FeedTemplate p_template, ResponseCallback<KakaoLinkResponse> p_callback) {
        System.out.println("(KakaoTalk, shared: " + p_template.toString().replace("\n", "\\n") + ")");
        p_callback.onSuccess(new KakaoLinkResponse());
    }
}
