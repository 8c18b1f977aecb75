// Stand-in for the MSA OAID SDK 1.0.25 (com.bun.miitmdid.core.MainMdidSdk): OkMdidSdkImp only checks
// that this class is present to pick the 1.0.25 calls (no native library, no certificate).
package com.bun.miitmdid.core;

public class MainMdidSdk {
}
