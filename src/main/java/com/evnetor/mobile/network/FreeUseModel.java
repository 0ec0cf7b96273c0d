/*
 * Holds the single flag that the checkFU request returns.
 */
package com.evnetor.mobile.network;

public class FreeUseModel {
    public boolean available;
}
