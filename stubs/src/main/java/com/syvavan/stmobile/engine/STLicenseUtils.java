// Stand-in for the SenseTime effects SDK's (com.syvavan.stmobile, not served anywhere) licence
// check. The licence check stays in force and no licence file is made here, so the answer is
// always "not licensed".
package com.syvavan.stmobile.engine;

import android.content.Context;

public class STLicenseUtils {
    public static boolean checkLicenseFromLocal(Context context) {
        return false;
    }
}
