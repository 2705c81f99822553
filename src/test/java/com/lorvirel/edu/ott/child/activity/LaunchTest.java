package com.lorvirel.edu.ott.child.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvirel.edu.ott.child.Host;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;
import com.lorvirel.edu.server.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** First launch, the age screen and its single choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LaunchTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void server() {
		ContentServer.start();
	}

	private static void press(Activity a, int keyCode) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Host.settle(100);
	}

	private Activity setting() throws Exception {
		return Host.launch(new Intent(ctx, SettingActivity.class));
	}

	@Test
	public void firstLaunchShowsWelcomeOnceThenHomeThenAgeScreen() throws Exception {
		Activity main = Host.launch(new Intent(Intent.ACTION_MAIN).setClass(ctx, MainActivity.class));
		assertTrue(main.isFinishing());
		assertEquals("welcomed", GlobalMethod.getPreferences(ctx, "welcomed"));
		Activity welcome = Host.next(main);
		assertTrue(welcome instanceof WelcomeActivity);
		press(welcome, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(welcome.isFinishing());
		Activity home = Host.next(welcome);
		assertTrue(home instanceof MainActivity);
		assertFalse(home.isFinishing());
		// No stored age: home asks for one, and shows no welcome again.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void confirmStoresChosenAgeAndVersionLineShows() throws Exception {
		Activity s = setting();
		assertEquals("宝宝学堂 V1.0", ((TextView) s.findViewById(R.id.setting_tv_version)).getText().toString());
		s.findViewById(R.id.setting_jiazhangye_cb2).requestFocus();
		press(s, KeyEvent.KEYCODE_DPAD_CENTER);
		s.findViewById(R.id.setting_btn_confirm1).performClick();
		assertEquals("1-3", GlobalMethod.getPreferences(ctx, ConstantUtil.PREFERENCE_KEY_AGE));
		assertEquals(ConstantUtil.PARENT_ID_1_3, GlobalMethod.getPreferences(ctx, "parentId"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void singleChoiceKeepsOneBoxAndSavesAgeOnlyOnConfirm() throws Exception {
		Activity s = setting();
		CheckBox cb1 = (CheckBox) s.findViewById(R.id.setting_jiazhangye_cb1);
		CheckBox cb2 = (CheckBox) s.findViewById(R.id.setting_jiazhangye_cb2);
		CheckBox cb3 = (CheckBox) s.findViewById(R.id.setting_jiazhangye_cb3);
		assertTrue(cb1.isChecked() && !cb1.isClickable());
		// The selected box can't be clicked off again.
		cb1.requestFocus();
		press(s, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(cb1.isChecked());
		cb3.requestFocus();
		press(s, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(cb3.isChecked() && !cb3.isClickable());
		assertFalse(cb1.isChecked() || cb2.isChecked());
		assertTrue(cb1.isClickable());
		// parentId is saved on select, the age only on confirm (Back confirms while no age is stored).
		assertEquals(ConstantUtil.PARENT_ID_3_6, GlobalMethod.getPreferences(ctx, "parentId"));
		assertEquals("", GlobalMethod.getPreferences(ctx, ConstantUtil.PREFERENCE_KEY_AGE));
		press(s, KeyEvent.KEYCODE_BACK);
		assertEquals("3-6", GlobalMethod.getPreferences(ctx, ConstantUtil.PREFERENCE_KEY_AGE));
		assertTrue(s.isFinishing());
	}

	@Test
	public void idLineShowsGuestOrThePartBeforeTheFirstUnderscore() throws Exception {
		assertEquals("ID:未登录/游客", idLine());
		GlobalMethod.savePreference(ctx, "eduId", "abc_12_3");
		assertEquals("ID:abc", idLine());
		GlobalMethod.savePreference(ctx, "eduId", "_abc");
		assertEquals("ID:_abc", idLine());
	}

	private String idLine() throws Exception {
		return ((TextView) setting().findViewById(R.id.tv_eduId)).getText().toString();
	}
}
