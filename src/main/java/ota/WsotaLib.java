/*
 * Runs an over-the-air firmware update of a Bluetooth LE device as a numbered state machine kept
 * in the shared static `state`. Callers and Bluetooth callbacks feed string events into the
 * synchronized handleEvent, which checks `state.step`, moves to the next step and sends the next
 * command. A command is sent by looking up a named packet in `state.images` and writing it through
 * writeCommand and writeData, with a Timer-based timeout armed by scheduleTimeout. Steps 1–7
 * connect, exchange the MTU, find the service and enable notifications; 7–12 read versions and
 * work mode; 13–14 reboot into a mode; 15–20 send the update request, image info, checksum and
 * data; 21 waits for a custom register reply. startAdvertising separately broadcasts the selected
 * image's bytes as manufacturer data.
 */
package ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.util.Log;

import com.melravel.reefcolor.R;

import app.core.Dispatcher;
import app.core2.RtkOtaCallback;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.UUID;

/**
 * All members are static, so one update session exists per process and every field below is shared
 * by all callers and callback threads.
 */
public abstract class WsotaLib {
	/**
	 * Only getString reads this; while it is null, every resource message becomes the fixed prompt
	 * asking for a Context at init.
	 */
	public static Context context = null;
	public static RtkOtaCallback listener;
	// 升级完成后恢复到 state 的设备与设备信息
	public static BluetoothDevice device = null;
	public static BluetoothAdapter bluetoothAdapter = null;
	public static BluetoothLeAdvertiser advertiser;
	public static AdvertiseResultCallback advertiseCallback;
	/**
	 * Copied into `state.deviceInfo` when a final report succeeds, just before the closing reboot.
	 */
	public static DeviceInfo2 deviceInfo;
	/**
	 * Single session record; its `step` value selects which branch of handleEvent may act on each
	 * event.
	 */
	public static final OtaState state = new OtaState();
	public static final OtaGattCallback gattCallback = new OtaGattCallback();
	public static final OtaScanCallback scanCallback = new OtaScanCallback();
	/**
	 * Counts attempts once the 8 s early window in service_found has passed; it is reset to 0 on
	 * success or when the third attempt fails.
	 */
	public static int serviceRetries = 0;
	/**
	 * Every UI report in this class goes through this dispatcher, whose target is set to an
	 * OtaHandler in the static block.
	 */
	public static final Dispatcher uiCallback = new Dispatcher(9, false);
	/**
	 * Set only when a final report succeeds and the closing reboot starts, so a non-zero
	 * disconnect status is not reported as a connect failure; user_connect clears it.
	 */
	public static boolean rebooting = false;
	/**
	 * Rebuilt by start_update from the device MAC; until then it holds this starting value.
	 */
	public static String deviceAddress = "FB:DF:ED:AC:34:56";

	static {
		// Step 0 means no firmware is loaded yet; load_frimware moves it to 1, the idle step that
		// user_connect requires.
		state.fission = false;
		state.step = 0;
		state.retryCount = 0;
		uiCallback.setTarget(new OtaHandler());
	}

	/**
	 * Checks run in this order and stop at the first failure: image table (-3), selected image
	 * (-4), adapter on (-1), LE advertiser available (-1).
	 */
	public static void startAdvertising() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		if (state.images == null) {
			uiCallback.reportUpdateFail(-3, getString(R.string.null_firm));
			return;
		}

		if (state.image == null) {
			uiCallback.reportUpdateFail(-4, getString(R.string.firm_name_invalid));
			return;
		}

		if (!adapter.isEnabled()) {
			uiCallback.reportUpdateFail(-1, getString(R.string.device_off));
			return;
		}

		// The advertiser is looked up once and cached for later calls.
		if (advertiser == null) {
			advertiser = adapter.getBluetoothLeAdvertiser();
			if (advertiser == null) {
				uiCallback.reportUpdateFail(-1, getString(R.string.advertise_off));
				return;
			}
		}

		// Connectable, high-power, low-latency advertising.
		AdvertiseSettings settings = new AdvertiseSettings.Builder()
			.setConnectable(true)
			.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
			.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
			.build();

		// The whole of `state.image.data` becomes the manufacturer-specific payload, so the image
		// data must fit in the advertisement.
		AdvertiseData data = new AdvertiseData.Builder().addManufacturerData(0xc0fa, state.image.data).build();

		// Android identifies a running advertisement by its callback object, so the old one is
		// stopped with its own callback before a new callback replaces it.
		if (advertiseCallback != null) {
			advertiser.stopAdvertising(advertiseCallback);
		}

		advertiseCallback = new AdvertiseResultCallback();
		advertiser.startAdvertising(settings, data, advertiseCallback);
	}

	/**
	 * Full local teardown: stops scanning, closes the GATT client and returns every session field
	 * to idle step 1, cancelling the pending timeout.
	 */
	public static void disconnect() {
		if (bluetoothAdapter != null) {
			bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
		}
		if (state.gatt != null) {
			state.gatt.close();
			state.gatt.close();
			state.gatt.close();
		}
		state.step = 1;
		state.retryCount = 0;
		state.startTime = 0;
		state.updating = false;
		state.abortRequested = false;
		state.pendingRequest = null;
		state.callbackHolder = null;
		cancelTimeout(state.pendingTask);
		state.pendingTask = null;
		System.out.println("断开连接");
	}

	/**
	 * Steps back to 1 before asking the link to drop. A later device_disconnect with status 0 then
	 * sees step < 2 and takes the "unexpected event" path rather than a stage-failure path.
	 */
	public static void disconnectGatt() {
      	state.step = 1;
		state.retryCount = 0;
		if (state.gatt != null)
			state.gatt.disconnect();
	}

	public static String getString(int resId) {
		return context != null ? context.getString(resId) : "请在ota库初始化时传入Context对象！";
	}

	/**
	 * Always reports code -1 through `state.fail`.
	 */
	public static void reportError(String message) {
		state.fail(-1, message);
	}

	/**
	 * Synchronized, so events from Timer threads and Bluetooth callbacks run one at a time; the
	 * recursive calls below re-enter, which Java's reentrant monitor allows. Returns a user-facing
	 * error text when a request is refused, otherwise null.
	 */
	public static synchronized String handleEvent(String type, Object... args) {
      	switch (type) {
            // With no arguments this is a reconnect to the stored device, so the step is forced to
            // 1 and any link is dropped first. With args[0] a Context and args[1] a device, it
            // starts a new session.
            case "user_connect":
				rebooting = false;
				if (args.length == 0) {
					state.step = 1;
					state.retryCount = 0;
					if (state.gatt != null) {
						state.gatt.disconnect();
					}
				}

				// Any step other than 1 means a session is already running, or firmware is not
				// loaded yet (step 0).
				if (state.step != 1) {
					return getString(R.string.TXT_DEV_BUSY);
				}
				cancelTimeout(state.pendingTask);
				state.pendingTask = null;

				if (args.length != 0) {
					// startTime anchors the 8 s and 5 s early-retry windows used by service_found,
					// enable_notify and device_disconnect.
					state.startTime = new Date().getTime();
					state.context = (Context) args[0];
					state.device = (BluetoothDevice) args[1];
				}

				// Re-fetches the device from the default adapter by its address, so later GATT
				// calls use this adapter's object.
				state.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(state.device.getAddress());

				// The 50 ms action is not kept in `pendingTask`, so cancelTimeout calls elsewhere
				// do not stop it.
				scheduleTimeout(50, new OtaStateAction(2));
			break;
          case "user_disconnect":
            // Steps 0 and 1 have no link, so a disconnect request there is reported as a failure.
            if (state.step < 2) {
				Log.d("WSOTA_Lib", "非预期的事件 " + type);
				state.fail(-1, "非预期的事件 " + type);
				return null;
            }
			// Resets the same fields as disconnect(), but only disconnects the GATT link instead
			// of closing it.
			if (state.gatt != null) {
				state.gatt.disconnect();
			}
			state.step      = 1;
			state.retryCount = 0;
			state.startTime = 0;
			state.updating  = false;
			state.abortRequested = false;
			state.pendingRequest = null;
			state.callbackHolder = null;
			cancelTimeout(state.pendingTask);
			state.pendingTask = null;
			System.out.println("断开连接");
			break;
          case "abort_update":
            // Before the transfer (steps below 15), the request is only recorded and the method
            // returns. During steps 15–20 the session drops back to 12 and its timeout is
            // cancelled. Step 21 and above only clear the two flags below.
            if (state.step < 15) {
				state.abortRequested = true;
				return null;
            }else if (state.step <= 20) {
				state.step = 12;
				cancelTimeout(state.pendingTask);
				state.pendingTask = null;
            }
			state.updating       = false;
			state.abortRequested = false;
			break;
          case "start_update":
            // Needs step 12, meaning connected with versions and work mode read. Work mode 2 or
            // higher is refused. The update goes ahead only when the header's minVersion is above
            // the device's current firmware version.
            if (state.step != 12) {
				return getString(R.string.update_busy);
            }

			if (state.deviceInfo.workMode >= 2) {
				return getString(R.string.FFission);
			}
			if (state.feedback.minVersion <= state.deviceInfo.deviceFirmVer) {
				return getString(R.string.TXT_SAME_VERSION);
			}
			deviceAddress = "";
			String[] mac   = state.device.getAddress().split(":");
			for (int i = 0; i < mac.length; i++) {

				// Each MAC byte is increased by one on its own, with 0xFF wrapping to 00 and no
				// carry, e.g. FB:DF:ED:AC:34:FF becomes FC:E0:EE:AD:35:00.
				int tmp = Integer.parseInt(mac[i], 16) + 1;
				if (tmp > 0xff) {tmp = 0;}
				if (tmp < 16) {
					deviceAddress += "0" + Integer.toHexString(tmp).toUpperCase() + ":";// 每2个十六进制数字为一个 byte，byte 之间用 : 号分割
				}else{
					deviceAddress += Integer.toHexString(tmp).toUpperCase() + ":";// 每2个十六进制数字为一个 byte，byte 之间用 : 号分割
				}
			}
			// Drops the trailing colon left by the loop.
			deviceAddress = deviceAddress.substring(0, deviceAddress.length() - 1);
			System.out.println(deviceAddress);
			// Kept so the closing reboot after a successful report can use the same mode.
			state.updateMode = (Integer) args[0];
			state.abortRequested = false;
			// In work mode 0 the device must first reboot into mode 1, with retry and a
			// CallbackHolder(1). In mode 1 the transfer starts at once at step 15.
			if (state.deviceInfo.workMode == 0) {
				return handleEvent("reboot_mode", 1, true, new CallbackHolder(1));
			}
			else if (state.deviceInfo.workMode == 1) {
				state.step = 15;
				state.updating = true;
				return handleEvent("cmd_complete");
			}
			break;
          case "reboot_mode":
            // Busy outside step 12: the plain caller gets the text, while a caller that passed a
            // CallbackHolder is told through onOtaModeSetFail.
            if (state.step != 12) {
              if (args.length <= 2) {
                return getString(R.string.reboot_busy);
			  }
              else {
				CallbackHolder holder = (CallbackHolder) args[2];
				getString(R.string.reboot_busy);
				holder.onOtaModeSetFail();
                return null;
				}
			}

			if (args.length > 2) {
				state.callbackHolder = (CallbackHolder) args[2];
			}

			// args[0] picks the reboot command (1, 2, 3 or any other value for the normal one),
			// and args[1] decides whether device_disconnect retries after the reboot.
			state.rebootMode = (Integer) args[0];
			state.rebootRetry = (Boolean) args[1];

			String command = state.rebootMode == 1 ? "rbUpdate" : 
				state.rebootMode == 2 ? "rbFission" :
				state.rebootMode == 3 ? "rbFFission" : "rbNormal";
			
			System.out.println("cmd:"+command);
			if (command.equals("rbFission")) {
				state.fission = true;
			}

			// Step 13 is what cmd_complete and device_disconnect check to recognise the reply to
			// the reboot command.
			state.step = 13;
			// sendCommand returns false when no image entry carries this command name, so the
			// session returns to step 12.
			if (!sendCommand(10000, command)) {
				state.step = 12;
				if (args.length <= 2) {
					return getString(R.string.Geer);
				}
				else {
                	String text = getString(R.string.Geer);
					CallbackHolder holder = state.callbackHolder;
					if (holder != null) {
						holder.onOtaModeSetFail();
					} else {
						uiCallback.reportBeaconFail(text);
					}
					return null;
				}
			}
			break;
          case "load_frimware":
            // The first load moves the session from 0 to idle 1; loading is refused once step 7 or
            // later is reached, i.e. after notifications are enabled.
            if (state.step == 0) {
              state.step = 1;
              state.retryCount = 0;
			}
			else if (state.step >= 7) {
				return getString(R.string.UNSPPORT);
			}

			state.feedback = (FirmwareHeader) args[0];
			state.firmware = (byte[]) args[1];
			state.images = (ImageInfo[]) args[2];
			state.image = (ImageInfo) args[3];

			// Only when an advertisement is already running: restart it with the new image, or
			// stop it and report when no image was given.
			if (advertiseCallback != null) {
              if (state.image != null) {
				startAdvertising();
              }
              else {
                if (advertiseCallback != null) {
                  advertiser.stopAdvertising(advertiseCallback);
					advertiseCallback = null;
				}
				uiCallback.reportUpdateFail(-1, getString(R.string.nullpoint));
			  }
			}
			break;
          case "device_connected":
			// Only acted on while step 3, the connecting step, is current.
			if (state.step != 3) {
				Log.d("WSOTA_Lib", "非预期的事件：" + type + " " + state.step);
				return null;
			}

			state.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
			// This 1 s sleep runs while handleEvent's lock is held, so every other event waits.
			try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
			state.step = 4;
			// 247 is asked for here and also used below as the cap on the granted value.
			state.gatt.requestMtu(247);

			OtaStateAction timeoutTask = new OtaStateAction(3);
			// The 4 s guard stays in `pendingTask` until service_found cancels it.
			scheduleTimeout(4000, timeoutTask);
			state.pendingTask = timeoutTask;
			break;
          case "mtu_exchange":
			// An MTU reply in the wrong step is only logged; the value is still taken and the
			// session moves to step 5.
			if (state.step != 4) {
				Log.d("WSOTA_Lib", "非预期的事件：" + type + " " + state.step);
				Log.d("WSOTA_Lib", "当前状态：" + state.step);
			}
			state.mtu = (Integer) args[0];

			Log.d("WSOTA_Lib", "mtu：" + state.mtu);
			if (state.mtu > 247) {
				state.mtu = 247;
			}
			state.step = 5;

			// The MTU follow-up uses its own `mtuTask` slot, so the 4 s guard in `pendingTask`
			// keeps running alongside this 200 ms action.
			cancelTimeout(state.mtuTask);
			timeoutTask = new OtaStateAction(5);
			scheduleTimeout(200, timeoutTask);
			state.mtuTask = timeoutTask;
			break;
          case "service_found":
            Log.d("WSOTA_Lib", "发现服务：" + type + " " + state.step);
            // Only step 5 acts; a non-zero discovery status is only logged, and the service lookup
            // below decides the outcome.
            if (state.step != 5) {
              Log.d("WSOTA_Lib", "非预期的事件：" + type + " " + state.step);
              break;
            }
			cancelTimeout(state.pendingTask);
			state.pendingTask = null;
			if ((Integer) args[0] != 0) {
              Log.d("WSOTA_Lib", "服务发现错误：" + (Integer) args[0] + " " + state.step);
			}

            // 16-bit UUID 0xFAB0 in the standard Bluetooth base UUID.
            BluetoothGattService service = state.gatt.getService(UUID.fromString("0000fab0-0000-1000-8000-00805f9b34fb"));

            // No service: within 8 s of startTime the link is just dropped. After that, attempts 1
            // and 2 (++serviceRetries < 3) also drop it, and the third fails the session and
            // resets the counter.
            if (service == null) {
				if (new Date().getTime() < state.startTime + 8000) {
					System.out.println("检查服务与特性值");
					disconnectGatt();
					return null;
				}
				else if(++serviceRetries < 3)
				{
					disconnectGatt();
					return null;
				}
				else
				{
					serviceRetries = 0;
					state.fail(-1, getString(R.string.service_state_invalid));
					return null;
				}
			}
			serviceRetries = 0;
			// 100 ms pauses are placed between successive GATT operations.
			pause();

			state.controlCharacteristic = service.getCharacteristic(UUID.fromString("0000fab1-0000-1000-8000-00805f9b34fb"));
			pause();
			state.dataCharacteristic = service.getCharacteristic(UUID.fromString("0000fab2-0000-1000-8000-00805f9b34fb"));
			pause();
			state.notifyCharacteristic = service.getCharacteristic(UUID.fromString("0000fab3-0000-1000-8000-00805f9b34fb"));

			// fab3 must support notify, and fab1 and fab2 must support write-without-response,
			// because writeData always writes with WRITE_TYPE_NO_RESPONSE.
			if (state.controlCharacteristic == null || state.dataCharacteristic == null
				|| state.notifyCharacteristic == null 
				|| (state.notifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
				|| (state.controlCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0
				|| (state.dataCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0
				) {
              state.fail(-1, getString(R.string.service_not_supported));
              return null;
			}
			pause();
			// This only enables local delivery of notifications; within the 8 s window a failure
			// drops the link instead of failing the session.
			if (!state.gatt.setCharacteristicNotification(state.notifyCharacteristic, true)) {
				
				if (new Date().getTime() < state.startTime + 8000) {
					System.out.println("使能Notify");
					disconnectGatt();
					return null;
				}
				else{
					state.fail(-1, getString(R.string.enable_notify_fail));
					return null;
				}
			}
			pause();
			// 0x2902 is the standard Client Characteristic Configuration Descriptor; writing
			// ENABLE_NOTIFICATION_VALUE makes the peripheral send notifications, and the write
			// result comes back as enable_notify.
			BluetoothGattDescriptor config = state.notifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			pause();
			state.gatt.writeDescriptor(config);
			state.step = 6;

			timeoutTask = new OtaStateAction(6);
			scheduleTimeout(4000, timeoutTask);
			state.pendingTask = timeoutTask;
			break;
          case "enable_notify":
            // args[0] is the status of the descriptor write; inside the 8 s window a failure drops
            // the link instead of failing the session.
            if (state.step != 6) {
              Log.d("WSOTA_Lib", "非预期的事件：" + type + " " + state.step);
              return null;
            }
			cancelTimeout(state.pendingTask);
			state.pendingTask = null;
			if ((Integer) args[0] != 0) {
				if (new Date().getTime() < state.startTime + 8000) {
					System.out.println("写CCC失败");
					disconnectGatt();
					return null;
				}else{
					state.fail((Integer) args[0], getString(R.string.write_cccd_fail) + "：" + (Integer) args[0]);
					return null;
				}
			}

			state.step = 7;
			// Zeroing startTime closes the early-retry windows. The case then falls through into
			// cmd_complete, whose step-7 branch ignores args, so the Integer status is never read
			// as a packet.
			state.startTime = 0;
          // Entered with a notification packet as args[0] (from notify_value) or with no
          // arguments, which each branch treats as a missing reply.
          case "cmd_complete":
          	int status = 0x0000;
			// A transfer step whose `updating` flag was cleared, for example by abort_update, just
			// returns to step 12.
			if (state.step >= 15 && state.step <= 20 && !state.updating) {
				state.step = 12;
			} else if (state.step == 7) {
				state.step = 9;
				if (!sendCommand(5000, "getAppVer")) {
					state.step = 8;
					sendCommand(5000, "getFrimVer");
				}
			} else if (state.step == 9) {
				// A missing reply restarts from step 7. retryCount 1–10 retries, and the 11th miss
				// resets the counter and reports.
				if (args.length == 0) {
					if (++state.retryCount <= 10) {
						state.step = 7;
						return handleEvent("cmd_complete");
					}
					state.retryCount = 0;
					reportError(getString(R.string.wait_report_fail));
				}
				else {
                	// Replies are read as little-endian 16-bit fields: bytes 0–1 sequence, 2–3
                	// result code, 4–5 response type, 6–7 version.
                	int retCode = readUInt16(2, (byte[]) args[0]);
					int retRsp = readUInt16(4, (byte[]) args[0]);

					if (retRsp == 0 && retCode == 0) {
                  		state.deviceInfo.appVer = readUInt16(6, (byte[]) args[0]);
						state.step = 10;
						sendCommand(5000, "getStckVer");
					} else {
						if (++state.retryCount <= 10) {
							state.step = 7;
	                        return handleEvent("cmd_complete");
						} else {
	                    	state.retryCount = 0;
							reportError(getString(R.string.getVer_fail) + "：" + retCode);
						}
					}
				}
			} else if (state.step == 10 || state.step == 8) {
              if (args.length == 0) {
				if (++state.retryCount <= 10) {
					state.step = 7;
					return handleEvent("cmd_complete");
				}
				state.retryCount = 0;
				reportError(getString(R.string.wait_report_fail));
              }
			  else {
				if (state.step == 10) {
					int retCode = readUInt16(2, (byte[]) args[0]);
					int retRsp = readUInt16(4, (byte[]) args[0]);

					// The stack-version reply must carry response type 1 and code 0, otherwise the
					// same ten-retry rule applies.
					if(retRsp != 1 || retCode != 0)
					{
						if (++state.retryCount <= 10) {
							state.step = 7;
							return handleEvent("cmd_complete");
						} else {
							state.retryCount = 0;
							reportError(getString(R.string.getVer_fail) + "：" + retCode);
							return null;
						}
					}
					state.deviceInfo.stackVer = readUInt16(6, (byte[]) args[0]);

					// feedback.mode picks which version start_update compares with minVersion: the
					// app version for mode 0, the stack version for any other mode.
					if(state.feedback.mode == 0)
					{
						state.deviceInfo.deviceFirmVer = state.deviceInfo.appVer;
						System.out.println("ota.deviceInfo.deviceFirmVer = ota.deviceInfo.appVer;");
					}else{
						state.deviceInfo.deviceFirmVer = state.deviceInfo.stackVer;
						System.out.println("ota.deviceInfo.deviceFirmVer = ota.deviceInfo.stackVer;");
					}
				}	
				else {
					int retCode = readUInt16(2, (byte[]) args[0]);
					int retRsp = readUInt16(4, (byte[]) args[0]);
					// On the single-version path the response type must equal feedback.mode.
					if(retRsp != state.feedback.mode || retCode != 0)
					{
						if (++state.retryCount <= 10) {
							state.step = 7;
							return handleEvent("cmd_complete");
						} else {
							state.retryCount = 0;
							reportError(getString(R.string.getVer_fail) + "：" + retCode);
							return null;
						}
					}
					state.deviceInfo.deviceFirmVer = readUInt16(6, (byte[]) args[0]);
				}

				state.step = 11;
                sendCommand(5000, "getMode");
			  }
			} else if (state.step == 11) {
				if (args.length == 0) {
					if (++state.retryCount <= 10) {
						state.step = 7;
						return handleEvent("cmd_complete");
					}
					state.retryCount = 0;
					reportError(getString(R.string.wait_report_fail));
				}
				else {
                    state.step = 12;
                  	// The work mode is read from bytes 2–3. With `updating` still set, mode 1
                  	// resumes start_update with the saved updateMode; any other mode ends the
                  	// update with a failure report.
                  	state.deviceInfo.workMode = readUInt16(2, (byte[]) args[0]);
					state.connectSuccess();

					if (state.updating) {
                    	if (state.deviceInfo.workMode == 1) {
							return handleEvent("start_update", state.updateMode);
						} else {
							state.updating = false;
							uiCallback.reportOtaModeSetFail(getString(R.string.abort_by_user));
						}
					}
                }
            } else if (state.step == 13) {
              if (args.length == 0) {
                state.step = 12;
				String text = getString(R.string.timeout);
                if (state.callbackHolder != null) {
                  state.callbackHolder.onOtaModeSetFail();
				} else {
					uiCallback.reportBeaconFail(text);
				}
              }
              else {
				state.step = 14;
				if (state.gatt != null) {
					state.gatt.disconnect();
					System.out.println("关闭连接");
				}
	          }
            } else if (state.step == 15) {
                state.step = 16;
                sendCommand(5000, "frimUpdReq");
			} else if (state.step == 16) {
              if (args.length == 0) {
				state.updating = false;
				state.step = 12;
				uiCallback.reportOtaModeSetFail(getString(R.string.WRITE_FAILED));
              }
              else {
				// The reply's second field counts 4096-byte blocks the device already holds.
				// Transfer resumes from there, e.g. 3 means `written` = 12288. lastWritten starts
				// far below zero so the first progress check always reports.
				status = readUInt16(2, (byte[]) args[0]);
                int size = readUInt16(4, (byte[]) args[0]);
				if ((status) != 0) {
                  state.updating = false;
                  state.step = 12;
				  uiCallback.reportOtaModeSetFail(getString(R.string.FrimReqFail) + "：" + (status));
                } else {
					state.written = size * 4096;
					state.lastWritten = -100000000;
					state.total = (state.firmware).length;
					state.packetIndex = 0;
					// A resumed transfer skips the info packets and goes straight to step 18.
					if (state.written > 0) {
						state.step = 18;
						return handleEvent("cmd_complete");
					} else {
						state.step = 17;
						writeCommand(5000, 0, "frimUpdInf");
                  	}
				}
              }
			} else if (state.step == 17) {
              if (args.length == 0) {
				state.updating = false;
				state.step = 12;
				uiCallback.reportOtaModeSetFail(getString(R.string.WRITE_FAILED));
              }
              else {
				status = readUInt16(2, (byte[]) args[0]);
				if (status != 0) {
					state.updating = false;
					state.step = 12;
					uiCallback.reportOtaModeSetFail(getString(R.string.FRMUPDSTAT)  + "：" + (status));
				} else {
					// Each acknowledged info packet sends the next frimUpdInf entry by index. When
					// writeCommand finds no further entry it returns false, which moves on to step
					// 18.
					if (!writeCommand(5000, ++state.packetIndex, "frimUpdInf")) {
                  		state.step = 18;
						return handleEvent("cmd_complete");
					}
                }
              }
            } else if (state.step == 18) {
                state.step = 19;
                // Without a frimEncSet packet in the image table, step 19 is skipped and data
                // streaming starts at once.
                if (!sendCommand(5000, "frimEncSet")) {
                  	state.step = 20;
					return handleEvent("data_write_success");
                }
            }
            else if (state.step == 19) {
                if (args.length == 0) {
                    state.updating = false;
              		state.step = 12;
              		uiCallback.reportOtaModeSetFail(getString(R.string.SET_CHECK_SUM_TIMEOUT));
                }
                else {
					status = readUInt16(2, (byte[]) args[0]);
					if (status != 0) {
						state.updating = false;
						state.step = 12;
						uiCallback.reportOtaModeSetFail(getString(R.string.SET_CHECK_SUM_FAILED)  + "：" + (status));
                    } else {
						state.step = 20;
						return handleEvent("data_write_success");
                    }
                }
            }
            else if (state.step == 21) {
                // Reply to the reg_op custom command: bytes 2 and 3 are two id values, and bytes
                // 4–7 and 8–11 are big-endian 32-bit CRC values handed to the report.
                state.step = 12;
                if (args.length == 0) {
					state.step = 12;
					uiCallback.reportUpdateFail(getString(R.string.TIMEOUT_TIP), 0, 0, 0, 0);
                }
                else {
					byte[] tmp = (byte[]) args[0];
					byte id1 = tmp[2];
					byte id2 = tmp[3];
					int crcRet = readInt32(4, tmp);
					int crcCal = readInt32(8, tmp);
					uiCallback.reportUpdateFail(null, (crcRet), (crcCal), id1, id2);
                }
            }
			break;
          case "device_disconnect":
            // args[0] is the link status. The timeout is cancelled and the GATT client closed and
            // released before the step is examined.
            cancelTimeout(state.pendingTask);
			state.pendingTask = null;
			if(state.gatt != null)
			{
				state.gatt.close();
				for (int i = 0; i < 10; i++) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					state.gatt.close();
				}
				System.out.println("关闭gatt");
				state.gatt = null;
			}

			System.out.println("错误码：" + (Integer) args[0]);
			// A non-zero status outside a reboot warns, returns the step to idle (1) and returns
			// early.
			if ((Integer) args[0] != 0 && !rebooting) {
				System.out.println("重连状态");

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				uiCallback.reportConnectFail((Integer)args[0], "设备已断开，错误码");
				state.step = 1;
				state.retryCount = 0;
				return null;
			}
			// Steps 0–1 have no session to end, so the event is only logged.
			if (state.step < 2) {
				Log.d("WSOTA_Lib", "非预期的事件 " + type);
				return null;
            }
			else if (state.step < 7 && new Date().getTime() < state.startTime + 5000) {
				disconnectGatt();
				return null;
            }
			// After a reboot reply, when retry was asked for, OtaStateAction(0) runs after 2.8 s;
			// the step stays at 14 until then.
			if (state.step == 14 && state.rebootRetry) {
				scheduleTimeout(2800, new OtaStateAction(0));
				return null;
            }
			else if (state.step >= 12) {
				// At step 13 the reboot reply never came, so the drop is a reboot failure.
				if (state.step == 13) {
					state.disconnectWithError(getString(R.string.Reboot_fail) + "：" + (Integer) args[0]);
					String text = getString(R.string.Reboot_fail) + "：" + (Integer) args[0];
					if (state.callbackHolder != null) {
						state.callbackHolder.onOtaModeSetFail();
					} else {
						uiCallback.reportBeaconFail(text);
					}
                }
                else if (state.step == 14) {
					state.deviceInfo.workMode = state.rebootMode;
                  	state.deviceInfoUpdated();
					
					state.disconnectWithError(getString(R.string.Reboot_fail)+ "：" + (Integer) args[0]);
					if (state.callbackHolder != null) {
						state.callbackHolder.onOtaModeSetSuccess();
					} else {
						uiCallback.reportOtaModeSetSuccess();
					}
                }
                else {
					state.disconnectWithError(getString(R.string.Reboot_fail)+ "：" + (Integer) args[0]);
					// Only step 12 resets here; transfer steps keep their value so the checks
					// below can pick the right report.
					if (state.step < 15) {
						state.updating = false;
						state.step = 1;
						state.retryCount = 0;
					}
                }
                if (state.step >= 16 && state.step <= 20) {
                	uiCallback.reportOtaModeSetFail(getString(R.string.Reboot_fail) + "：" + (Integer) args[0]);
                }
                else if (state.step == 21) {
                	uiCallback.reportUpdateFail(getString(R.string.Reboot_fail) + "：" + (Integer)args[0], 0, 0, 0, 0);
                }
            }
            else {
				// Steps 2–11 past the early window fail the session with the status as its code.
				state.fail((Integer) args[0], getString(R.string.Reboot_fail) + "：" + (Integer) args[0]);
			}
			// Every path that reaches this point ends at idle step 1.
			state.step = 1;
			state.retryCount = 0;
			break;
          case "reg_op":
            // Only allowed while step 12 is current and no update is running.
            if (state.step != 12 || state.updating) {
				return getString(R.string.reg_busy);
            }
			
			// args are the 12-byte data block, length, start and master, with an optional position
			// in args[4].
			byte[] data = (byte[]) args[0];
			int length = (int)args[1];
			int start = (int)args[2];
			int master = (int)args[3];

			if (data.length != 12) {
				return getString(R.string.ADDR_INVALID);
			}

			byte[] tmp;
			// length and pos are written big-endian into 4 bytes each; the two trailing zero bytes
			// hold the CRC written below.
			if (args.length > 4) {
				int pos = (int)args[4];
				//                                     0   1    2      3       4        5        6       7        8        9        10       11       12       13
				tmp = new byte[] {(byte)0x0D, (byte)0xD4, (byte) ((start)&0xff), (byte) ((master)&0xff), (byte) (((length)>> 24)&0xff), (byte) (((length)>> 16)&0xff), (byte) (((length)>>  8)&0xff), (byte) ((length)&0xff), (byte) (((pos)>> 24)&0xff), (byte) (((pos)>> 16)&0xff), (byte) (((pos)>>  8)&0xff), (byte) ((pos)&0xff), 0, 0,};
            }
			else {
				tmp = new byte[] {(byte)0x0D, (byte)0xD4, (byte) ((start)&0xff), (byte) ((master)&0xff), (byte) (((length)>> 24)&0xff), (byte) (((length)>> 16)&0xff), (byte) (((length)>>  8)&0xff), (byte) ((length)&0xff), 0, 0,};
			}
			// The CRC covers the packet minus its last two bytes, then keyA and keyB low byte
			// first, then the 12 data bytes, each call seeded with the previous result.
			int crc = crc16(tmp, tmp.length - 2, 0x0000);

			crc = crc16Update((byte)(state.feedback.keyA&0xFF), crc);
			crc = crc16Update((byte)((state.feedback.keyA>>8)&0xFF), crc);
			crc = crc16Update((byte)(state.feedback.keyB&0xFF), crc);
			crc = crc16Update((byte)((state.feedback.keyB>>8)&0xFF), crc);
			crc = crc16(data, 12, crc);

			// The CRC is stored low byte first.
			tmp[tmp.length - 2] = (byte)(crc&0xFF);
			tmp[tmp.length - 1] = (byte)((crc>>8)&0xFF);

			// sendCommand sends the first image entry named "custom", so this packet goes out only
			// when images[0] is that entry.
			state.images[0].data = tmp;

			if (!sendCommand(5000, "custom")) {
				return getString(R.string.STACK_BUSY);
			}
			state.step = 21;
			break;
          case "write_success":
            // A non-zero window means the last write was a timed command on the control
            // characteristic, so its confirmation does not count as firmware data.
            if (state.pendingWindow > 0) {
				break;
            }
			// Each data packet carries MTU − 3 bytes (the ATT header is 3 bytes), e.g. 244 bytes
			// at MTU 247; the sum is capped at total. The case then falls through.
			state.written += state.mtu - 3;
			state.written = state.written > state.total ? state.total : state.written;
          case "data_write_success":
          case "data_write_fail":
          case "report":
            // Data-phase events act only at step 20.
            if (state.step != 20) {
				Log.d("WSOTA_Lib", "非预期的事件：" + type + " " + state.step);
				return null;
            }

            if (type.equals("report")) {
				int retCode = readUInt16(2, (byte[]) args[0]);
				String text = null;

				// Code 0x05, logged as lost data, restarts from step 15, so frimUpdReq runs again
				// and the device's reply gives the resume offset. Only 0x08 leaves `text` null and
				// counts as success.
				if (retCode == 0x05) {
					Log.d("WSOTA_Lib", "数据丢包，正在重传");
					state.step = 15;
					return handleEvent("cmd_complete");
				}
				else if ((retCode) == 0x06) {
					text = getString(R.string.CHKSUM);
				}
				else if ((retCode) == 0x09) {
					text = getString(R.string.unsupport_addr);
				}
				else if ((retCode) != 0x08) {
					text = getString(R.string.UnknowError) + "：" + (retCode);
				}

				if (text != null) {
					state.updating = false;
					state.step = 12;
					uiCallback.reportOtaModeSetFail(text);
					return null;
				}
				else {
					state.step = 12;
					state.updating = false;
					cancelTimeout(state.pendingTask);
					state.pendingTask = null;

					// Success path: the reboot flag stops the coming drop from being reported as a
					// connect failure, 100% progress is reported, and the device and its info are
					// restored from the static fields before rebooting into updateMode without
					// retry.
					rebooting = true;
					uiCallback.reportProgress(state.total, state.total);
					state.deviceInfo = deviceInfo;
					state.device = device;
					final int rebootMode = state.updateMode;
					return handleEvent("reboot_mode", rebootMode, false, new CallbackHolder(0));
				}
            }
            else if (type.equals("data_write_fail")) {
				state.updating = false;
				state.step = 12;
				uiCallback.reportOtaModeSetFail(getString(R.string.write_data_fail) + "：" + (Integer) args[0]);
				break;
            }
			// 进度每前进 1024 字节或接近末尾时上报一次
			if (state.lastWritten <= (state.written - 1024)
				|| ((state.total - state.written) <= state.mtu
				&& state.total != state.written)) {
                
				// The value shown stays at total − 1 until the success path reports total, e.g. a
				// total of 10000 with everything written shows 9999.
				state.lastWritten = state.written;
				uiCallback.reportProgress(state.total, (state.written >= state.total ? (state.total - 1) : (state.written)));
			}
            if (state.written < state.total) {
				// Every chunk sent sets the end-of-data wait back to 2000 ms.
				state.timeout = 2000;
                int cnt = state.total - state.written;
				// Chunk size is the smaller of MTU − 3 and the bytes left; timeout 0 sends it on
				// the data characteristic with no timer.
				cnt = cnt > state.mtu - 3 ? (state.mtu - 3) : cnt;
				writeData(0, Arrays.copyOfRange(state.firmware, state.written, state.written + cnt));

            }
            else {
				// With all bytes sent, OtaStateAction(7) is armed after 2000 ms the first time;
				// later events at this point wait 500 ms.
				int timeout = state.timeout;
				timeoutTask = new OtaStateAction(7);
				scheduleTimeout(timeout, timeoutTask);
				state.pendingTask = timeoutTask;

				state.timeout = 500;
			}
			break;
          case "notify_value":
            // The first two bytes, little-endian, are matched against expectedNotify, which
            // writeCommand takes from the command it last sent. A command starting 10 00 expects a
            // reply starting 11 00.
            int seq = readUInt16(0, (byte[]) args[0]);
			if (seq == state.expectedNotify + 1) {
				cancelTimeout(state.pendingTask);
				state.pendingTask = null;
				return handleEvent("cmd_complete", args[0]);
            }
			else if (seq == 0xd907) {
				// Packets with this sequence value are handled as reports; any other unmatched
				// value is ignored.
				return handleEvent("report", args[0]);
            }
			break;
		}
		return null;
	}

	public static int readUInt8(int offset, byte[] bytes) {
		// An offset past the end reads as 0, so short packets yield zeros instead of throwing.
		if (offset >= bytes.length) {return 0;}
		int num = bytes[offset];
		// Converts the signed Java byte to 0–255, e.g. 0xF0 (−16) becomes 240.
		num = num < 0 ? (num + 256) : num;
		return num;
	}

	/**
	 * Little-endian: bytes 34 12 give 0x1234.
	 */
	public static int readUInt16(int offset, byte[] bytes) {
		return (readUInt8(offset, bytes)
			| (readUInt8(offset + 1, bytes) << 8));
	}

    public static int crc16Update(byte dataByte, int checksum) 
	{
		// CRC-16 多项式 x16 + x12 + x5 + 1 (0x1021)，按半字节计算

		int tempByte = dataByte&0xFF;

		// Works on one nibble at a time, high then low, so no lookup table is needed.
		int crc = (checksum & 0xffff);

		// High nibble of (CRC high byte XOR data byte).
		int t1 = (((checksum >> 8) ^ tempByte) & 0xffff) >> 4;
		// For a nibble n, n × 0x1021 equals the carry-less product, because the shifted copies at
		// bits 0, 5 and 12 never overlap. The result stays within 16 bits, at most 0xF1EF.
		int t2 = t1 * 0x1021;
		t1 = crc << 4;
		t1 = ((t1 & 0xffff) ^ t2) & 0xffff;

		t2 = t1 >> 12;
		// Top nibble of the intermediate CRC XOR the low nibble of the data byte.
		t2 = (t2 ^ tempByte) & 0xf;
		t2 *= 0x1021;
		t1 = t1 << 4;
		t1 = (t1 & 0xffff) ^ t2;

		return t1;
	}

	/**
	 * Folds the first len bytes of img into the given seed, which lets reg_op chain calls; len
	 * must not exceed img.length.
	 */
	public static int crc16(byte[] img, int len, int checksum) {
		int crc = checksum;

		for (int ii = 0; ii < len; ii++) {
			byte dat = img[ii];
			crc = crc16Update(dat, crc);
		}
		return crc;
	}

	/**
	 * Big-endian, unlike readUInt16; values of 0x80000000 and above come out negative.
	 */
	public static int readInt32(int offset, byte[] bytes) {
		return (
			(readUInt8(offset, bytes) << 24)
			|(readUInt8(offset + 1, bytes) << 16)
			|(readUInt8(offset + 2, bytes) << 8)
			|(readUInt8(offset + 3, bytes))
		);
	}

	public static void pause() {
		try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
	}

	/**
	 * Always sends the first image entry with this name (index 0).
	 */
	public static boolean sendCommand(int timeout, String cmd) {
		return writeCommand(timeout, 0, cmd);
	}

	public static void writeData(int timeout, byte[] data) {
      	OtaState state2 = state;

		// A timed write (timeout > 0) is a command on the control characteristic; an untimed write
		// is a firmware chunk on the data characteristic.
		final BluetoothGattCharacteristic characteristic = timeout > 0 ? state2.controlCharacteristic : state2.dataCharacteristic;
		characteristic.setValue(data);
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

		// When the stack refuses the write, it is retried by a WriteDataAction after 200 ms. The
		// caller is not told, and writeCommand still returns true.
		if (!state2.gatt.writeCharacteristic(characteristic)) {
          	cancelTimeout(state2.pendingTask);
			final WriteDataAction task = new WriteDataAction(data, timeout);
			scheduleTimeout(200, task);
			state2.pendingTask = task;
			return;
		}

		// Recorded so write_success can tell a command confirmation from a data confirmation.
		state2.pendingWindow = timeout;
		if (timeout > 0) {
			final OtaStateAction task = new OtaStateAction(1);
			scheduleTimeout(timeout, task);
			state2.pendingTask = task;
		}
	}

	/**
	 * Each call creates its own Timer, and so its own thread; the timer is kept on the task so
	 * cancelTimeout can stop it.
	 */
	public static void scheduleTimeout(int timeout, OtaTask task) {
		final Timer timer = new Timer();
		timer.schedule(new OtaTimeoutTask(task), timeout);
		task.running = true;
		task.timer = timer;
	}

	/**
	 * Accepts null; clears the running flag as well as cancelling the timer.
	 */
	public static void cancelTimeout(OtaTask task) {
		if (task != null) {
			task.running = false;
          	Timer timer = task.timer;
          	if (timer != null) {
				timer.cancel();
			}
			task.timer = null;
		}
	}

	/**
	 * index picks the index-th (0-based) entry whose name matches cmd. With names [frimUpdInf, x,
	 * frimUpdInf], index 1 selects the third entry. A false return means no such entry, which
	 * callers use to skip a step or end a sequence.
	 */
	public static boolean writeCommand(int timeout, int index, String cmd) {
		int count = index;
		byte tmp[] = null;
		for (int i = 0; i < state.images.length; ++i) {
			if (state.images[i].name.equals(cmd)) {
				if (count == 0) {
					tmp = state.images[i].data;
					break;
                }
				--count;
            }
        }

		if (tmp != null) {
			// Set before writing so the reply, whose sequence is this value plus one, can be
			// matched by notify_value.
			state.expectedNotify = readUInt16(0, tmp);
			System.out.print(cmd+"cmd Data:");   
			for (byte b : tmp) { 
				int num = b;  
				if (num < 0) {  
					num += 256;  
				}  
				System.out.print(Integer.toHexString(num) + "  ");   
			}
			System.out.println();
			writeData(timeout, tmp);
			return true;
		}
		return false;
	}
}
