// Stand-in for the MSA OAID SDK (com.bun.miitmdid), written for this project: only the members
// the app calls.
package com.bun.miitmdid.supplier;

/**
 * The device identifiers handed to IIdentifierListener.OnSupport.
 */
public interface IdSupplier {

    boolean isSupported();

    /** The open anonymous device id, stable for the device. */
    String getOAID();

    /** Releases the supplier; the app calls it after reading the id. */
    void shutDown();
}
