// Stand-in for the Kakao link SDK's KakaoLinkService: there is no KakaoTalk to hand the feed to, so
// sendDefault reports success through the callback at once, with no network.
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
        p_callback.onSuccess(new KakaoLinkResponse());
    }
}
