package cn.alvarel.alvarel2s.response;

import android.jiang.com.library.ws_ret;

/**
 * What a request reports, on the main thread: one of onSuccess, onFail and onNoData, then onAfter.
 */
public abstract class NormalCallBack {
    public abstract void onSuccess(Object result);

    public abstract void onFail(ws_ret ret);

    public void onNoData(ws_ret ret) {
    }

    public void onAfter() {
    }
}
