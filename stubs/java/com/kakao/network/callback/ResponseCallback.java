// Stand-in for the Kakao SDK's ResponseCallback: what a request reports back.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public abstract class ResponseCallback<T> {

    public abstract void onFailure(ErrorResult p_errorResult);

    public abstract void onSuccess(T p_result);
}
