/*
 * Checks that BaseDirClassifier maps a path to the BaseDirectory it lies under and picks the
 * deepest root when several roots match. It also checks that, of the paths tried here, isPublicDir
 * is true only for the public movies directory.
 */
package com.daldavel.helper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BaseDirClassifierTest {
	@Test
	public void picksTheMostSpecificBaseDir() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseDirClassifier classifier = new BaseDirClassifier(activity);

		// Robolectric puts the external cache dir under the storage root, so both are prefixes.
		String cached = new File(activity.getExternalCacheDir(), "x.gif").getPath();
		// Both the storage root and the external cache dir are prefixes of this path, so the next
		// check passes only if the longer, more specific prefix wins.
		assertTrue(cached.startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertEquals(BaseDirectory.EXTERNAL_CACHE_DIR, classifier.getBaseDir(cached));
		assertFalse(classifier.isPublicDir(cached));
		// A file under the external files dir gets EXTERNAL_FILES_DIR, not the storage root that
		// also contains it.
		assertEquals(BaseDirectory.EXTERNAL_FILES_DIR, classifier.getBaseDir(new File(activity.getExternalFilesDir(null), "x").getPath()));

		String movie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "x.gif").getPath();
		assertEquals(BaseDirectory.EXTERNAL_STORAGE_PUBLIC_MOVIES, classifier.getBaseDir(movie));
		assertTrue(classifier.isPublicDir(movie));

		// A path under none of the known roots gives NONE_OF_THEM and is not public.
		assertEquals(BaseDirectory.NONE_OF_THEM, classifier.getBaseDir("/etc/x"));
		assertFalse(classifier.isPublicDir("/etc/x"));
	}
}
