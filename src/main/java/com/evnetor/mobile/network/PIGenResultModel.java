/*
 * Carries the hash string that the genPI request returns.
 */
package com.evnetor.mobile.network;

public class PIGenResultModel {
    public String hash;
}
