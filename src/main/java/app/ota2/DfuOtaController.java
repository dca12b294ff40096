/*
 * Adapts a lazily built RtkOtaState to the OtaController contract. parseFirmware writes the image
 * to a cache file and gives its path to the state. connect and startUpdate delegate to the state.
 * abort, disconnect and release act on the state's DfuAdapter when one exists. Each
 * String-returning step returns null on success and an error message when the state call throws,
 * so nothing escapes to the caller. The constructor builds the state at once and attaches an
 * RtkOtaCallback bound to this controller.
 */
package app.ota2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.realsil.sdk.dfu.DfuService;
import com.realsil.sdk.dfu.utils.DfuAdapter;

import kotlin.Lazy;

import app.core2.RtkOtaCallback;

import rtk.RtkOtaState;

import java.io.File;
import java.io.FileOutputStream;

public final class DfuOtaController implements OtaController {
    public final Context context;
    /**
     * The lambda reads the context field, which is already assigned when the constructor's
     * getState call first evaluates it.
     */
    public final Lazy stateLazy = kotlin.LazyKt.lazy(() -> new RtkOtaState(DfuOtaController.this.context));
    public OtaCallback callback;
    public File firmwareFile;

    public DfuOtaController(Context context) {
        this.context = context;
        getState().callback = new RtkOtaCallback(this);
    }

    public final RtkOtaState getState() {
        return (RtkOtaState) stateLazy.getValue();
    }

    @Override
    public final String connect(Context context, BluetoothDevice device) {
        try {
            getState().connect(device, device.getName());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed to connect device: " + e.getMessage();
        }
    }

    @Override
    public final String startUpdate() {
        try {
            // Work mode 0 is set on the config before every start attempt. A false result from
            // startOtaProcess becomes a message rather than an exception.
            getState().dfuConfig.setOtaWorkMode(0);
            return getState().startOtaProcess() ? null : "Failed to start OTA process";
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed to start update: " + e.getMessage();
        }
    }

    @Override
    public final void abort() {
        RtkOtaState state = getState();
        DfuAdapter adapter = state.dfuAdapter;
        if (adapter != null) {
            adapter.abort();
        }
        // The upgrading flag is cleared even when no adapter exists.
        state.upgrading = false;
    }

    @Override
    public final void disconnect() {
        RtkOtaState state = getState();
        DfuAdapter adapter = state.dfuAdapter;
        if (adapter != null) {
            adapter.disconnect();
        }
        // The device reference is dropped whether or not an adapter was there to disconnect.
        state.device = null;
    }

    @Override
    public final void setCallback(OtaCallback cb) {
        this.callback = cb;
    }

    @Override
    public final void release() {
        this.callback = null;
        RtkOtaState state = getState();

        // The adapter is aborted and then closed. Each step reads the field and null-checks it on
        // its own.
        DfuAdapter adapter = state.dfuAdapter;
        if (adapter != null) {
            adapter.abort();
        }

        DfuAdapter adapter2 = state.dfuAdapter;
        if (adapter2 != null) {
            adapter2.close();
        }

        File file = this.firmwareFile;
        if (file != null) {
            file.delete();
        }
        // The reference is cleared even if delete returned false.
        this.firmwareFile = null;
        this.context.stopService(new Intent(this.context, DfuService.class));
    }

    @Override
    public final String getStatusText(Context context, DeviceInfo2 deviceInfo) {
        return "unknow";
    }


    @Override
    public final String parseFirmware(byte[] data) {
        try {

            // 写入缓存目录
            this.firmwareFile = new File(this.context.getCacheDir(), "rtk_ota_firmware.bin");

            // A fixed file name means each call overwrites the previously cached image.
            FileOutputStream fos = new FileOutputStream(this.firmwareFile);
            try {
                fos.write(data);
            } catch (Throwable writeError) {
                // On a write failure the stream is closed with the error attached, then the error
                // is rethrown so the outer catch turns it into a message.
                kotlin.io.CloseableKt.closeFinally(fos, writeError);
                throw writeError;
            }
            fos.close();
            // firmwareFile was assigned above, so the path is always set here.
            this.getState().firmwarePath = this.firmwareFile != null ? this.firmwareFile.getAbsolutePath() : null;
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return "Failed to load firmware: " + e.getMessage();
        }
    }
}
