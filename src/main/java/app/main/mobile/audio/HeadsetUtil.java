/*
 * Asks the system AudioManager, through the app-wide context, about the current audio outputs.
 * From Android M the connected output devices are listed and matched by type; before M, two older
 * flags are checked instead.
 */
package app.main.mobile.audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import app.base.AppContext;

/**
 * Tells whether sound goes to a headset rather than to the phone's earpiece or speaker.
 */
public class HeadsetUtil {

    /**
     * True when a wired, USB or Bluetooth headset (or headphones) is connected as an output.
     */
    public static boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) AppContext.get().getSystemService(Context.AUDIO_SERVICE);
        // getDevices exists only from API 23, so older systems can answer only through the
        // wired-headset and A2DP flags.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                // Both Bluetooth SCO (call audio) and A2DP (media audio) count, so any connected
                // device of these types returns true, whichever output is actually in use.
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                    return true;
                default:
                    break;
            }
        }
        // No matching device, including an empty device list, gives false.
        return false;
    }
}
