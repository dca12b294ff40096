/*
 * Uploads a firmware file over a BLE link in stages: ask for a base address, erase 4096-byte pages
 * from it, stream the file in MTU-sized chunks, then send a final packet with the file size and
 * checksum. Every command clears responseReady before writing, then waitForResponse blocks on lock
 * until responseReady turns true with the reply in response, or until 5 s pass. Errors go to
 * listener.onOtaError. Progress and completion go to the OtaCallback of the BleOtaUpdater held in
 * listener.state. Setting cancelled stops the upload at the next isAborted check. FirmwareTask
 * sets running and clears it afterwards.
 */
package app.ota;

import com.freqchip.bluetooth.le.ota.FrOtaError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import app.core2.RtkOtaCallback;

import app.ble.BleConnection;

import app.bridge.ActionDispatcher;

import app.common.ByteStringCodec;

import app.ota2.BleOtaUpdater;
import app.ota2.OtaCallback;

public final class OtaManager {
    public final ActionDispatcher link;
    public final RtkOtaCallback listener;
    /**
     * Monitor used by both waiting loops; their waits are timed (200 ms and 50 ms), so state is
     * re-checked even if no notify arrives.
     */
    public final Object lock = new Object();
    /**
     * Latest reply payload; volatile so the upload thread sees values stored from other threads.
     */
    public volatile byte[] response = null;
    /**
     * True once a reply has arrived since the last command was written; it is cleared before each
     * write and when waitForResponse consumes it.
     */
    public volatile boolean responseReady = false;
    public volatile boolean cancelled = false;
    public volatile boolean running = false;

    public OtaManager(ActionDispatcher link, RtkOtaCallback listener, ByteStringCodec byteStringCodec) {
        this.link = link;
        this.listener = listener;
    }

    /**
     * Reports CANCELLED and returns true when cancelled is set; otherwise reports DISCONNECTED and
     * returns true when link.isReady() is true. Only a false isReady() lets callers continue, the
     * same test that gates the start of transferFirmware. Each call that returns true reports once
     * more.
     */
    public final boolean isAborted() {
        if (this.cancelled) {
            this.listener.onOtaError(FrOtaError.CANCELLED, "cancelled");
            return true;
        } else if (!this.link.isReady()) {
            return false;
        } else {
            this.listener.onOtaError(FrOtaError.DISCONNECTED, "disconnected");
            return true;
        }
    }

    public final void transferFirmware(File firmwareFile) {
        byte[] respCheck;
        long imageSize = 0;
        try {
            // A null, missing or under-100-byte file falls through to INVALID_FILE below.
            if (firmwareFile != null && firmwareFile.exists() && firmwareFile.length() >= 100) {
                if (!this.link.isReady()) {
                    long fileSize = Long.valueOf(firmwareFile.length()).longValue();
                    // The 1 s pause gives the MTU request time to complete before the MTU is read.
                    this.link.requestLargerMtu();
                    Thread.sleep(1000);
                    int mtu;
                    // Link type 1 keeps the BleConnection as its target; every other type reaches
                    // it through a BleOtaUpdater extra. A null connection throws and is reported
                    // as INTERNAL_ERROR by the outer catch.
                    switch (this.link.getType()) {
                        case 1:
                            mtu = ((BleConnection) this.link.getTarget()).mtu;
                            break;
                        default:
                            BleConnection connection = ((BleOtaUpdater) this.link.getExtra()).connection;
                            if (connection == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                            mtu = connection.mtu;
                            break;
                    }
                    if (mtu <= 0) {
                        mtu = 247;
                    }
                    // Reserves 12 bytes of each packet, so the default 247 gives 235-byte chunks;
                    // an MTU from 1 to 12 falls back to 226.
                    int chunk = mtu - 12;
                    if (chunk <= 0) {
                        chunk = 226;
                    }

                    this.responseReady = false;
                    if (!this.link.writeCharacteristic(PacketCodec.buildCommand(1, 3, 0, 0))) {
                        this.listener.onOtaError(FrOtaError.WRITE_FAIL, "write GET_STR_BASE failed");
                        return;
                    }

                    // The reply to GET_STR_BASE is parsed as the flash address where erasing and
                    // writing both start.
                    respCheck = waitForResponse();
                    if (respCheck == null) {
                        return;
                    }

                    int address = PacketCodec.parseAddress(respCheck);
                    // Rounds up to whole 4096-byte pages, e.g. 10000 bytes gives 2 full pages plus
                    // 1808 bytes, so 3 erases at base, base+4096 and base+8192.
                    long pageCount = fileSize / 4096L;
                    if (fileSize % 4096L != 0L) {
                        pageCount++;
                    }

                    // Pages are erased from the base address; data is then written from the same base
                    int eraseAddress = address;
                    // Set to -1 on failure; the error has already been reported by isAborted,
                    // waitForResponse or the write branch, so the method just returns.
                    int pageErase = 0;
                    for (int done = 0; (long) done < pageCount; done++) {
                        if (this.isAborted()) {
                            pageErase = -1;
                            break;
                        }

                        this.responseReady = false;
                        if (!this.link.writeCharacteristic(PacketCodec.buildCommand(3, 7, eraseAddress, 0))) {
                            this.listener.onOtaError(FrOtaError.WRITE_FAIL, "write PAGE_ERASE failed");
                            pageErase = -1;
                            break;
                        }

                        respCheck = waitForResponse();
                        if (respCheck == null) {
                            pageErase = -1;
                            break;
                        }

                        eraseAddress += 4096;
                    }

                    if (pageErase == -1) {
                        return;
                    }

                    // Computed over the whole file before streaming and sent only in the final
                    // packet.
                    int checksum = PacketCodec.computeChecksum(firmwareFile);

                    try {
                        FileInputStream fis = new FileInputStream(firmwareFile);
                        try {
                            BufferedInputStream bis = new BufferedInputStream(fis);
                            try {
                                boolean result = false;
                                byte[] buffer = new byte[chunk];
                                int lastRead = 0;
                                while (true) {
                                    // A read may return fewer than chunk bytes before the end as
                                    // well as at it, so every later step uses n rather than chunk.
                                    int n = bis.read(buffer, 0, chunk);
                                    if (n == -1) {
                                        // End of file is the only way to set result; the abort,
                                        // write-failure and timeout breaks leave it false, so the
                                        // method closes the streams and returns without a final
                                        // packet.
                                        result = true;
                                        break;
                                    }

                                    if (this.isAborted()) {
                                        break;
                                    }

                                    // Header carries the target address and length n; only the
                                    // first n buffer bytes are appended, so bytes left over from a
                                    // longer earlier read are never sent.
                                    byte[] cmd = PacketCodec.buildCommand(5, 9, address, n);
                                    byte[] refPacket = new byte[cmd.length + n];
                                    System.arraycopy(cmd, 0, refPacket, 0, cmd.length);
                                    System.arraycopy(buffer, 0, refPacket, cmd.length, n);

                                    this.responseReady = false;
                                    if (!this.link.writeCharacteristic(refPacket)) {
                                        this.listener.onOtaError(FrOtaError.WRITE_FAIL, "write data failed");
                                        break;
                                    }

                                    byte[] r = this.waitForResponse();
                                    if (r == null) {
                                        break;
                                    }

                                    // address moves past the acknowledged bytes so the next chunk
                                    // lands right after them; imageSize counts only acknowledged
                                    // bytes.
                                    address += n;
                                    imageSize += n;

                                    // E.g. 2350 of 10000 bytes gives 23; the result is clamped to
                                    // 0–100.
                                    int progress = (int) (((double) imageSize / fileSize) * 100D);
                                    if (progress < 0) {
                                        progress = 0;
                                    }

                                    if (progress > 100) {
                                        progress = 100;
                                    }

                                    OtaCallback progressCallback = ((BleOtaUpdater) this.listener.state).callback;
                                    if (progressCallback != null) {
                                        progressCallback.onUpdateProgress(progress);
                                    }
                                    try {
                                        Thread.sleep(2);
                                    } catch (InterruptedException ignored) {
                                    }
                                    // Size of the last chunk sent, used below to find that chunk's
                                    // start address.
                                    lastRead = n;
                                }
                                // Normal exit closes the streams here; the catch blocks below
                                // close them when something throws.
                                bis.close();
                                fis.close();
                                if (result) {
                                    // Wait until the device reports the start address of the last written chunk
                                    long deadline = System.currentTimeMillis() + 5000;
                                    while (System.currentTimeMillis() < deadline) {
                                        if (this.isAborted()) {
                                            return;
                                        }

                                        byte[] latest = this.response;
                                        if (latest != null && PacketCodec.parseAddress(latest) == address - lastRead) {
                                            break;
                                        }

                                        Object obj = this.lock;
                                        synchronized (obj) {
                                            try {
                                                Object lockObj = this.lock;
                                                lockObj.wait(50);
                                            } catch (InterruptedException ignored) {
                                            }
                                        }
                                    }

                                    this.responseReady = false;
                                    // Bytes 9, 10, 0, then fileSize and checksum, each as 4
                                    // little-endian bytes; a 10000-byte file (0x2710) gives 0x10,
                                    // 0x27, 0, 0. PacketCodec.completePacket then finishes the
                                    // packet before it is sent.
                                    byte[] rebootPacket = new byte[]{9, 10, 0, (byte) (fileSize & 255L), (byte) ((fileSize >> 8) & 255L), (byte) ((fileSize >> 16) & 255L), (byte) ((fileSize >> 24) & 255L), (byte) (checksum & 255), (byte) ((checksum >> 8) & 255), (byte) ((checksum >> 16) & 255), (byte) ((checksum >> 24) & 255)};
                                    PacketCodec.completePacket(9, rebootPacket);
                                    if (!this.link.writeCharacteristic(rebootPacket)) {
                                        this.listener.onOtaError(FrOtaError.WRITE_FAIL, "write reboot failed");
                                        return;
                                    }
                                    // No reply is awaited for the final packet; success is
                                    // reported as soon as the write is accepted.
                                    BleOtaUpdater updater = (BleOtaUpdater) this.listener.state;
                                    OtaCallback callback = updater.callback;
                                    if (callback != null) {
                                        callback.onUpdateProgress(100);
                                    }
                                    OtaCallback doneCallback = updater.callback;
                                    if (doneCallback != null) {
                                        doneCallback.onDisconnected("Upgrade completed successfully");
                                    }
                                }
                            } catch (Throwable e) {
                                try {
                                    bis.close();
                                } catch (Throwable ex) {
                                    e.addSuppressed(ex);
                                }
                                throw e;
                            }
                        } catch (Throwable e) {
                            try {
                                fis.close();
                            } catch (Throwable ex) {
                                e.addSuppressed(ex);
                            }
                            throw e;
                        }
                    } catch (Throwable e) {
                        // Any failure opening, reading or closing the file is reported as
                        // INTERNAL_ERROR.
                        this.listener.onOtaError(FrOtaError.INTERNAL_ERROR, e.toString());
                    }
                    return;
                }
                // Reached when link.isReady() is true at the start, before anything has been
                // written.
                this.listener.onOtaError(FrOtaError.DISCONNECTED, "disconnected");
                return;
            }
            this.listener.onOtaError(FrOtaError.INVALID_FILE, "invalid file");
        } catch (Throwable e) {
            // Catches the 1 s sleep's interruption, the null-connection case and any other throw
            // outside the stream block.
            this.listener.onOtaError(FrOtaError.INTERNAL_ERROR, e.toString());
        }
    }

    /**
     * Returns the reply and consumes responseReady; returns null after isAborted reports, or after
     * 5 s with TIMEOUT reported. Waits are capped at 200 ms, so a cancel or disconnect is noticed
     * within about that time even without a notify; wait releases lock while sleeping.
     */
    public final byte[] waitForResponse() {
        long deadline = System.currentTimeMillis() + 5000;
        synchronized (this.lock) {
            while (true) {
                if (this.responseReady) {
                    this.responseReady = false;
                    return this.response;
                }

                if (this.isAborted()) {
                    return null;
                }

                long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0L) {
                    this.listener.onOtaError(FrOtaError.TIMEOUT, "timeout waiting notify");
                    return null;
                }

                try {
                    this.lock.wait(Math.min(200, remaining));
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
