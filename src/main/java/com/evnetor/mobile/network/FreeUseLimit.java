/*
 * Holds the report count that the getFreeLimit request returns, in the field available_report.
 */
package com.evnetor.mobile.network;

public class FreeUseLimit {
    public int available_report;
}
