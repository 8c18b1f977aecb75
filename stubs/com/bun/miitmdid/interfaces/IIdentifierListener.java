// Stand-in for the MSA OAID SDK 1.0.25 listener (com.bun.miitmdid.interfaces.IIdentifierListener),
// which OkMdidSdkImp implements by a reflective proxy: (supported, supplier).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean supported, IdSupplier supplier);
}
