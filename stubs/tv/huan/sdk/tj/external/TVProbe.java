// Stand-in for the TVProbe analytics probe: records nothing.
package tv.huan.sdk.tj.external;

import android.content.Context;

public class TVProbe {

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, long value) {
	}

	public static void onExit(Context context) {
	}
}
