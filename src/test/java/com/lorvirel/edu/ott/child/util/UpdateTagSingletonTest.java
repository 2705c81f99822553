package com.lorvirel.edu.ott.child.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel tag: "ott_child_" and the manifest's UMENG_CHANNEL, upper-cased; STANDARD with none. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTagSingletonTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	// The tag is cached in a static that outlives a test in this sandbox.
	private static void cache(String tag) throws Exception {
		Field f = UpdateTagSingleton.class.getDeclaredField("UPDATE_TAG");
		f.setAccessible(true);
		f.set(null, tag);
	}

	@After
	public void reset() throws Exception {
		cache(null);
	}

	@Test
	public void tagComesFromTheChannelOrIsStandard() throws Exception {
		Bundle meta = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
		assertEquals("standard", meta.getString("UMENG_CHANNEL"));
		cache(null);
		meta.putString("UMENG_CHANNEL", "abc");
		assertEquals("OTT_CHILD_ABC", UpdateTagSingleton.getUPDATE_TAG(ctx));
		// Cached: a later change of channel is not seen, but a blank cache is rebuilt.
		meta.remove("UMENG_CHANNEL");
		assertEquals("OTT_CHILD_ABC", UpdateTagSingleton.getUPDATE_TAG(ctx));
		cache("  ");
		assertEquals("OTT_CHILD_STANDARD", UpdateTagSingleton.getUPDATE_TAG(ctx));
	}
}
