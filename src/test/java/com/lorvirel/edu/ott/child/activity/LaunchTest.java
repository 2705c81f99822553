/*
 * Covers first launch and the age screen. A `MainActivity` opened as `ACTION_MAIN` finishes itself
 * and hands over to the welcome screen. The welcome screen starts a new home, and with no age
 * stored, home opens the setting screen once. That setting screen keeps exactly one age box
 * checked, stores the age and its parent id together only on confirm, and shows the user id line
 * based on the stored `eduId`.
 */
package com.lorvirel.edu.ott.child.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.lorvirel.edu.ott.child.Host;
import com.lorvirel.edu.ott.child.R;
import com.lorvirel.edu.ott.child.util.ConstantUtil;
import com.lorvirel.edu.ott.child.util.GlobalMethod;

import org.junit.Test;

/** First launch, the age screen and its single choice. */
public class LaunchTest extends Host {

	/**
	 * Each call launches a new setting screen, so it reads the preferences as they are at that
	 * moment.
	 */
	private Activity setting() throws Exception {
		return launch(new Intent(context, SettingActivity.class));
	}

	private String preference(String key) {
		return GlobalMethod.getPreferences(context, key);
	}

	@Test
	public void firstLaunchShowsWelcomeOnceThenHomeThenAgeScreen() throws Exception {
		// The first `MainActivity` finishes at once, and the activity it started is the welcome
		// screen.
		Activity main = launch(new Intent(Intent.ACTION_MAIN).setClass(context, MainActivity.class));
		assertTrue(main.isFinishing());
		Activity welcome = next(main);
		assertTrue(welcome instanceof WelcomeActivity);
		press(welcome, KeyEvent.KEYCODE_DPAD_CENTER);
		Activity home = next(welcome);
		assertTrue(home instanceof MainActivity);
		assertFalse(home.isFinishing());
		// No stored age: home asks for one, and shows no welcome again.
		Intent next = started(home);
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		assertNull(started(home));
	}

	@Test
	public void ageScreenKeepsOneChoiceAndConfirmStoresIt() throws Exception {
		Activity s = setting();
		assertEquals("宝宝学堂 V1.0", text(s.findViewById(R.id.setting_tv_version)));
		CheckBox cb1 = (CheckBox) s.findViewById(R.id.setting_jiazhangye_cb1);
		CheckBox cb3 = (CheckBox) s.findViewById(R.id.setting_jiazhangye_cb3);
		// The selected box can't be clicked off again.
		cb1.requestFocus();
		press(s, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(cb1.isChecked() && !cb1.isClickable());
		cb3.requestFocus();
		press(s, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(cb3.isChecked() && !cb3.isClickable());
		// Checking box 3 unchecks box 1 and makes it clickable again, while the checked box can't
		// be clicked.
		assertTrue(!cb1.isChecked() && cb1.isClickable());
		// The parentId and the age are saved together, on confirm.
		assertEquals("", preference("parentId") + preference(ConstantUtil.PREFERENCE_KEY_AGE));
		s.findViewById(R.id.setting_btn_confirm1).performClick();
		// Box 3 stands for age "3-6", which pairs with `ConstantUtil.PARENT_ID_3_6`.
		assertEquals("3-6", preference(ConstantUtil.PREFERENCE_KEY_AGE));
		assertEquals(ConstantUtil.PARENT_ID_3_6, preference("parentId"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void idLineShowsGuestOrThePartBeforeTheFirstUnderscore() throws Exception {
		// With no stored id, the line shows the guest text.
		assertEquals("ID:未登录/游客", idLine());
		save("eduId", "abc_12_3");
		// "abc_12_3" is cut at its first underscore, giving "abc".
		assertEquals("ID:abc", idLine());
		save("eduId", "_abc");
		// An id that starts with an underscore is shown whole, so an empty part before the
		// underscore is never shown.
		assertEquals("ID:_abc", idLine());
	}

	private String idLine() throws Exception {
		return text(setting().findViewById(R.id.tv_eduId));
	}
}
