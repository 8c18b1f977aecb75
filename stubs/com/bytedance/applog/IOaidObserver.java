// Stand-in for ByteDance's AppLog OAID observer (com.bytedance.applog.IOaidObserver), which
// TouTiaoActionSDKReflect implements by a reflective proxy: one callback whose argument carries the id.
package com.bytedance.applog;

public interface IOaidObserver {

    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
