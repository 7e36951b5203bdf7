// Stand-in for the Kakao link SDK's KakaoLinkResponse: the answer to a sent link (no fields read).
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
