// Small replacement for the JFT SDK's crash handler, which is not here: it logs an uncaught
// exception and hands it on to the handler that was installed before it.
package com.junnet.heepaydemo.exception;

import android.content.Context;
import android.util.Log;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final ExceptionHandler INSTANCE = new ExceptionHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static ExceptionHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("ExceptionHandler", "uncaught exception in " + thread.getName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
