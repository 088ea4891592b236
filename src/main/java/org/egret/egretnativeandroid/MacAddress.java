/*
 * Returns the wlan0 MAC address as text. It first takes the first line of the sysfs file through a
 * shell cat, trimmed. Only if that gives an empty string does it read the address from
 * NetworkInterface. Either way the result may be "".
 */
package org.egret.egretnativeandroid;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class MacAddress {
    public static String getWlanMacAddress(Context context) {
        String line = "";
        String mac = "";
        try {
            // Read the wlan0 MAC address from sysfs.
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("cat /sys/class/net/wlan0/address");
            InputStream is = process.getInputStream();
            LineNumberReader reader = new LineNumberReader(new InputStreamReader(is));
            // Stops at the first line read; with no output, mac stays "".
            while (null != line) {
                line = reader.readLine();
                if (null != line) {
                    mac = line.trim();
                    break;
                }
            }
            reader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The interface lookup is used only when the sysfs read gave nothing, including after an
        // exception.
        if (mac.isEmpty()) {
            mac = readWlanMacFromInterface();
        }

        return mac;
    }

    public static String readWlanMacFromInterface() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // The interface name is compared ignoring case.
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder address = new StringBuilder();
                    for (byte b : macBytes) {
                        // Each byte becomes two uppercase hex digits and a colon, e.g. {0x0A,
                        // 0xFF} gives "0A:FF:" before the trailing colon is removed.
                        address.append(String.format("%02X:",b));
                    }

                    // Guards an empty address array, which has no trailing colon to remove.
                    if (address.length() > 0) {
                        address.deleteCharAt(address.length() - 1);
                    }
                    return address.toString();
                }
            }
        } catch (Exception e) {
        }

        // Reached when no wlan0 interface exists or enumeration throws.
        return "";
    }
}
