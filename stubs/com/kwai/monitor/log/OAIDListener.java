// Stand-in for Kuaishou's OAID callback (com.kwai.monitor.log.OAIDListener), which
// OkKuaiShouActionSDKReflect implements by a reflective proxy: one String callback.
package com.kwai.monitor.log;

public interface OAIDListener {

    void OnOAIDValid(String oaid);
}
