/*
 * Sends JavaScript error stacks from the runtime to a remote endpoint over HTTP POST.
 * registerErrorHandler installs an "@onJSError" interface, and each non-empty message is wrapped
 * into a JSON body. The body is built by a ReportHeader that is created on the first error and
 * reused after that. Each report is posted on its own new thread, with no retry. The Context is
 * held weakly, so reports are dropped once it has been collected.
 */
package org.egret.egretnativeandroid;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.egret.runtime.launcherInterface.INativePlayer;

public class JsErrorReporter {
    private final String reportUrl = "https://bug-cloud.egret.com/micro-bug.php";
    private WeakReference<Context> contextRef = null;
    /**
     * Holds the native key passed in, which is written as the "uid" field.
     */
    private String uid = "";
    private String runtimeVersion = "";

    /**
     * Created lazily, so package and device lookups happen only if an error is ever reported.
     */
    private ReportHeader headerBuilder = null;

    public JsErrorReporter(Context context, String nativeKey, String runtimeVer) {
        this.contextRef = new WeakReference<Context>(context);
        this.uid = nativeKey;
        this.runtimeVersion = runtimeVer;
    }

    public void registerErrorHandler(NativeRuntime runtime) {
        runtime.registerInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (null == message || message.isEmpty())
                    return;

                String requestBody = buildReport(message);
                // Empty only when the context is gone; a failed header still leaves the escaped
                // stack, which is posted on its own.
                if (!requestBody.isEmpty()) {
                    postReport(requestBody);
                }
            }
        });
    }

    private void postReport(final String body) {
        // Network work runs off the calling thread. Failures are only printed and the report is
        // lost.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(reportUrl);
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    // Only a connect timeout is set; reading the response uses the connection's
                    // default read timeout.
                    conn.setConnectTimeout(5000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // getBytes uses the platform default charset. Content-Length counts bytes, so
                    // a character that encodes to two bytes adds 2.
                    byte[] bytes = body.getBytes();
                    conn.setRequestProperty("Content-Length", bytes.length + "");
                    // specify the host
                    conn.setRequestProperty("HOST", "bug-cloud.egret.com");
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(bytes);
                    os.close();
                    // Reading the response code is what completes the exchange; the response body
                    // is ignored.
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private String buildReport(String stack) {
        if (contextRef.get() == null) {
            return "";
        }

        // Built once, so later reports reuse the same device and app fields.
        if (this.headerBuilder == null) {
            this.headerBuilder = new ReportHeader(contextRef.get(), uid, runtimeVersion);
        }

        return headerBuilder.wrapStack(stack);
    }

    class ReportHeader {
        private String header = "";
        private String footer = "";

        ReportHeader(Context context, String uid, String runtimeVersion) {
            try {
                String packageName = context.getPackageName();
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

                ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                String appName = pm.getApplicationLabel(applicationInfo).toString();
                String appVersion = packageInfo.versionName;
                String buildVersion = packageInfo.versionCode + "";

                // if without permission READ_PHONE_STATE, you cant get imei
                // use mac instead
                String deviceId = "";
                if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName)) {
                    deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                }
                // Also covers getDeviceId returning null or empty with the permission granted.
                if (null == deviceId || deviceId.isEmpty()) {
                    deviceId = MacAddress.getWlanMacAddress(context);
                }

                // Model and brand joined by ';'.
                String deviceName = Build.MODEL + ";" + Build.BRAND; // device_model
                int apiLevel = Build.VERSION.SDK_INT;                // system_version

                header = "{\"package_name\":\"" + packageName + "\",";
                header += "\"app_name\":\"" + appName + "\",";
                header += "\"build_version\":\"" + buildVersion + "\",";
                header += "\"app_version\":\"" + appVersion + "\",";
                header += "\"device\":\"android\",";
                header += "\"uid\":\"" + uid + "\",";
                header += "\"device_id\":\"" + deviceId + "\",";
                header += "\"device_model\":\"" + deviceName + "\",";
                header += "\"system_version\":\"" + apiLevel + "\",";
                header += "\"runtime_version\":\"" + runtimeVersion + "\",";
                // The header ends by opening the stack_contents string, which the footer closes
                // together with the object.
                header += "\"stack_contents\":\"";

                footer = "\"}";
            } catch (Exception e) {
                // On any lookup failure both parts become empty, so wrapStack then returns just
                // the escaped stack.
                header = footer = "";
                e.printStackTrace();
            }
        }

        String wrapStack(String stack) {
            // Backslashes and double quotes are escaped first, so the stack reads back as it was.
            stack = stack.replace("\\", "\\\\").replace("\"", "\\\"");
            // The regex replacement "\\\\n" yields a backslash followed by n, so a line break
            // becomes the two characters \n inside the JSON string.
            stack = stack.replaceAll("\n", "\\\\n");

            // For example, the stack x "y" gives the header, then x \"y\", then the footer.
            return  header + stack + footer;
        }
    }
}
