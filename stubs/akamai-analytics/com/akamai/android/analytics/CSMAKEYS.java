/* Stand-in for the Akamai media analytics SDK (not served): the metric keys that the tree writes. */
package com.akamai.android.analytics;

public enum CSMAKEYS {
    connectionType,
    mobileoperator,
    signalstrength,
    cellid
}
