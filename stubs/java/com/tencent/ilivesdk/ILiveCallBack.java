// Stand-in for the Tencent iLive SDK: a plain stand-in whose login is the IM stand-in's login. Only the members this app uses.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
