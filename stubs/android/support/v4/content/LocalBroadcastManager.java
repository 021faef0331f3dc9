// Stand-in for the Android support library v4 (android.support.v4.content.LocalBroadcastManager):
// Maven Central serves only r7, which lacks members the app calls elsewhere in the library.
// Broadcasts stay in the process: each receiver whose filter matches gets the intent on the main
// thread.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalBroadcastManager {
	private static LocalBroadcastManager instance;

	private final Context appContext;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

	private LocalBroadcastManager(Context appContext) {
		this.appContext = appContext;
	}

	/** One manager per application; a new application (as in each test) gets a fresh one. */
	public static synchronized LocalBroadcastManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.appContext != app) {
			instance = new LocalBroadcastManager(app);
		}
		return instance;
	}

	public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		receivers.put(receiver, filter);
	}

	public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}

	public synchronized boolean sendBroadcast(final Intent intent) {
		boolean matched = false;
		for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
			if (entry.getValue().match(appContext.getContentResolver(), intent, false,
					"LocalBroadcastManager") >= 0) {
				final BroadcastReceiver receiver = entry.getKey();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						receiver.onReceive(appContext, intent);
					}
				});
				matched = true;
			}
		}
		return matched;
	}
}
