/*
 * An uncaught-exception handler that logs a crash report and then passes the exception on.
 * uncaughtException records the time and writes the subclass's getEnvironmentVariables text
 * followed by the stack trace into one string. It logs that string under "CrashHandler" and last
 * calls the handler given at construction, if there is one.
 */
package droid.juning.li.tools.crash;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：记下发生时间，把环境信息和异常堆栈写入日志，再交给原来的处理器
 */
public abstract class AbstractCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private final Context mContext;

	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	/**
	 * Zero until the first uncaught exception, then the wall-clock milliseconds of the latest one.
	 */
	private long mExceptionTime;

	public AbstractCrashHandler(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
		mContext = context;
		mDefaultHandler = defaultHandler;
	}

	/**
	 * 可能为 null
	 */
	public Context getContext() {
		return mContext;
	}

	public long getExceptionTime() {
		return mExceptionTime;
	}

	/**
	 * 写在异常堆栈之前的环境信息
	 */
	public abstract String getEnvironmentVariables();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		mExceptionTime = System.currentTimeMillis();
		StringWriter report = new StringWriter();
		PrintWriter writer = new PrintWriter(report);
		// The environment text comes first and is followed directly by the trace, with no
		// separator added.
		writer.print(getEnvironmentVariables());
		ex.printStackTrace(writer);
		writer.flush();
		Log.e(TAG, report.toString());
		// Calling the previous handler last lets the platform's default crash behavior run only
		// after the report is logged. With null the method just returns.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
