/*
 * Supplies the environment header for concrete crash handlers. It writes the package name, the
 * exception time, the app version and the device build fingerprint, each ending in CRLF.
 */
package droid.juning.li.tools.crash;

import android.content.Context;
import android.os.Build;

import droid.juning.li.tools.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseCrashHandler extends AbstractCrashHandler {

    SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS");

    public BaseCrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        super(context, defaultHandler);
    }

    @Override
    public String getEnvironmentVariables() {
        StringBuilder env = new StringBuilder();
        Context context = getContext();
        if (context != null) {
            env.append(context.getPackageName()).append("\r\n");
        }
        // The stamp uses only digits, dashes and an underscore, and it keeps milliseconds, so two
        // crashes within one second still differ; without a context, only this line and the
        // fingerprint are written.
        env.append(mDateFormatter.format(new Date(getExceptionTime()))).append("\r\n");
        if (context != null) {
            env.append(AppUtils.getAppVersion(context)).append("\r\n");
        }
        env.append(Build.FINGERPRINT).append("\r\n");
        return env.toString();
    }

}
