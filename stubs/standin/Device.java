// Stand-in helper shared by the ad SDK stand-ins: they answer from the device's own network state,
// always later on the main Looper, never inside the call.
package standin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class Device {
	public static boolean online(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
