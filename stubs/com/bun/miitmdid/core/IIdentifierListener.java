// Stand-in for the MSA OAID SDK (com.bun.miitmdid), written for this project: only the members
// the app calls.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Called back by MdidSdkHelper.InitSdk with the device's identifiers.
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
