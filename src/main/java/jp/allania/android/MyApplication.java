/*
 * Application subclass that turns on ACRA crash reporting at startup; the annotation makes reports
 * go silently, as JSON sent by HTTP PUT with basic authentication, and onCreate registers the
 * library.
 */
package jp.allania.android;

import android.app.Application;

import jp.allania.android.util.Log;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(
        formKey = "",
        mode = ReportingInteractionMode.SILENT,
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        formUri = "https://crash-reports.example/crash/report", formUriBasicAuthLogin = "reporter", formUriBasicAuthPassword = "YOUR_CRASH_REPORT_PASSWORD")
public class MyApplication extends Application {
    String TAG = getClass().getName();

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so reporting is in place before the base class's own
        // startup.
        ACRA.init(this);
        Log.v(TAG, "ACRA crash report initialized.");
        super.onCreate();
    }
}
