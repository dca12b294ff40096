// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) log
// switch. The stand-in SDK writes no log, so there is nothing to switch.
package com.syvavan.stmobile.engine.glutils;

public class STLogUtils {
    public static void setDebug(boolean debug) {
    }
}
