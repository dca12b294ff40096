// Stand-in for the Realtek DFU SDK (com.realsil.sdk, a vendor jar served nowhere): the service
// the SDK runs the update in. Nothing binds to it here; it does no work.
package com.realsil.sdk.dfu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DfuService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
