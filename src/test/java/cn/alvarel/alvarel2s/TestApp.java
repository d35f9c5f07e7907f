/*
 * Replaces App in tests; both settings are made before super.onCreate(), so they already hold
 * while App's own startup code runs.
 */
package cn.alvarel.alvarel2s;

import com.facebook.soloader.SoLoader;
import com.tencent.bugly.crashreport.CrashReport;

/** The app under Robolectric: Fresco's SoLoader in test mode, and Bugly kept from the network. */
public class TestApp extends App {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        CrashReport.enableBugly(false);
        super.onCreate();
    }
}
