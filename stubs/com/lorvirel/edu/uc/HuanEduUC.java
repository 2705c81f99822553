// Stand-in for the HuanEduUC sign-in service: signs nobody in and binds no id to the device.
package com.lorvirel.edu.uc;

import android.app.Activity;
import android.content.Context;

public class HuanEduUC {

	public interface UcCallback {
		void postResult(int what, boolean isSucceed, String eduId);
	}

	private static final HuanEduUC INSTANCE = new HuanEduUC();

	public static HuanEduUC getInstance() {
		return INSTANCE;
	}

	public void initUserNotes(Context context, String clientCode) {
	}

	/** No id is bound to a device, so there is no result to post: a stored id stays as it is. */
	public void getEduIdByMac(Context context, String tag, UcCallback callback) {
	}

	/** Nobody signs in: answers not signed in, with no id. */
	public void login(Activity activity, UcCallback callback) {
		callback.postResult(0, false, null);
	}
}
