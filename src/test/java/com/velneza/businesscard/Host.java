package com.velneza.businesscard;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The phone's part that Robolectric lacks on SDK 35, for tests and the start only: a system context and a
 * package manager that answers getSdkSandboxPackageName, so that LocalActivityManager can start embedded tabs, and
 * the parent of each embedded tab for getParent().
 */
public class Host {

	public static void install() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		Context base = application.getBaseContext();
		ActivityThread thread = ActivityThread.currentActivityThread();
		set(ActivityThread.class, thread, "mSystemContext", base);
		IPackageManager real = ActivityThread.getPackageManager();
		IPackageManager proxy = (IPackageManager) Proxy.newProxyInstance(IPackageManager.class.getClassLoader(),
				new Class<?>[] { IPackageManager.class }, (p, method, args) -> {
					if (method.getName().equals("getSdkSandboxPackageName")) {
						return "com.android.sdksandbox";
					}
					try {
						return method.invoke(real, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		set(ActivityThread.class, null, "sPackageManager", proxy);
		Object packageManager = base.getPackageManager();
		set(packageManager.getClass(), packageManager, "mPM", proxy);
		// Robolectric answers getParent() from its shadow: hand it the parent an embedded tab is attached to
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityPreCreated(Activity activity, Bundle state) {
				try {
					Field parent = Activity.class.getDeclaredField("mParent");
					parent.setAccessible(true);
					Shadows.shadowOf(activity).setParent((Activity) parent.get(activity));
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			}

			@Override public void onActivityCreated(Activity a, Bundle s) {}
			@Override public void onActivityStarted(Activity a) {}
			@Override public void onActivityResumed(Activity a) {}
			@Override public void onActivityPaused(Activity a) {}
			@Override public void onActivityStopped(Activity a) {}
			@Override public void onActivitySaveInstanceState(Activity a, Bundle s) {}
			@Override public void onActivityDestroyed(Activity a) {}
		});
	}

	/** Closes the app's database helper however many holders it has left, so the next test opens its own. */
	public static void closeDatabase() throws Exception {
		Field count = OpenHelperManager.class.getDeclaredField("instanceCount");
		count.setAccessible(true);
		while (count.getInt(null) > 0) {
			OpenHelperManager.releaseHelper();
		}
	}

	private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/**
	 * Runs the main looper until the condition holds and no AsyncTask is left running, while background tasks
	 * go on; fails after ten seconds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty() || serialBusy()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Whether a task given to execute() is still on its way: a new pool thread counts as active only once it
	 * runs, so the serial executor's current task is checked as well.
	 */
	private static boolean serialBusy() {
		Object serial = AsyncTask.SERIAL_EXECUTOR;
		synchronized (serial) {
			try {
				Field active = serial.getClass().getDeclaredField("mActive");
				active.setAccessible(true);
				return active.get(serial) != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}
}
