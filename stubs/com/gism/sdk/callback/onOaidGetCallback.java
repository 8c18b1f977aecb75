// Stand-in for UC Gism's OAID callback (com.gism.sdk.callback.onOaidGetCallback), which
// OkUCActionSDKReflect implements by a reflective proxy: one String callback.
package com.gism.sdk.callback;

public interface onOaidGetCallback {

    void onOaidGet(String oaid);
}
