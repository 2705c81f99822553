/*
 * Checks that UpdateTagSingleton builds its tag from the app's channel metadata and then keeps
 * serving it from its private static cache. The test edits the metadata Bundle held by
 * Robolectric's package manager, and it clears or seeds that cache through reflection between
 * steps.
 */
package com.lorvirel.edu.ott.child.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.lorvirel.edu.ott.child.Host;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

/** The channel tag: "ott_child_" and the manifest's UMENG_CHANNEL, upper-cased; STANDARD with none. */
public class UpdateTagSingletonTest extends Host {

	// The tag is cached in a static that outlives a test in this sandbox.
	private static void cache(String tag) throws Exception {
		Field f = UpdateTagSingleton.class.getDeclaredField("UPDATE_TAG");
		f.setAccessible(true);
		f.set(null, tag);
	}

	@After
	public void reset() throws Exception {
		// Clearing the cache after each test stops a tag built here from reaching later tests.
		cache(null);
	}

	@Test
	public void tagComesFromTheChannelOrIsStandard() throws Exception {
		// This is the Bundle the shadow package manager holds, so puts and removes made here reach
		// what getUPDATE_TAG reads.
		Bundle meta = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData;
		assertEquals("standard", meta.getString("UMENG_CHANNEL"));
		cache(null);
		meta.putString("UMENG_CHANNEL", "abc");
		assertEquals("OTT_CHILD_ABC", UpdateTagSingleton.getUPDATE_TAG(context));
		// Cached: a later change of channel is not seen, but a blank cache is rebuilt.
		meta.remove("UMENG_CHANNEL");
		assertEquals("OTT_CHILD_ABC", UpdateTagSingleton.getUPDATE_TAG(context));
		cache("  ");
		assertEquals("OTT_CHILD_STANDARD", UpdateTagSingleton.getUPDATE_TAG(context));
	}
}
