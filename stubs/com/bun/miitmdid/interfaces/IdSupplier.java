// Stand-in for the MSA OAID SDK 1.0.25 id supplier (com.bun.miitmdid.interfaces.IdSupplier): only the
// getter OkMdidSdkImp calls.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
