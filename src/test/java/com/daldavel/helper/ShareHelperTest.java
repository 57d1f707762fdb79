/*
 * Checks ShareHelper against a MediaStoreProvider registered for the media authority. Setting a
 * path and sharing with the picker starts a chooser that wraps an ACTION_SEND intent; that
 * intent's data and stream extra carry a media content URI and it grants read permission. Row ids
 * count up across all helpers that use the one provider, and sharing a path that was already
 * inserted reuses its row. Sharing to a named package starts the send intent at that package's
 * activity only when the package handles image sends; otherwise nothing starts.
 */
package com.daldavel.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.daldavel.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Performs one share and unwraps its chooser. getNextStartedActivity consumes the started
	 * intent, so each call sees only the latest share.
	 */
	private Intent share(ShareHelper helper, File file) {
		helper.setPath(file.getPath());
		helper.shareWithPicker("Share");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
	}

	@Test
	public void issuesReusesAndSharesMediaUris() {
		// The provider is registered before any share, because the row ids in the URIs below come
		// from its inserts.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		ShareHelper helper = new ShareHelper(activity);
		Intent send = share(helper, new File(movies, "a.gif"));
		Uri uri = send.getData();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/gif", send.getType());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", uri.toString());
		assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// A new helper finds the row inserted for the same path.
		assertEquals(uri, share(new ShareHelper(activity), new File(movies, "a.gif")).getData());
		// b.mp4 takes row 2 under the video URI. A file in app-private storage then takes row 3
		// under the internal images URI.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/2", share(helper, new File(movies, "b.mp4")).getData().toString());
		assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI + "/3", share(helper, new File(activity.getFilesDir(), "c.gif")).getData().toString());

		ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
		// The filter only matches image sends, and the last shared path is c.gif, so the
		// registered activity is found and receives row 3.
		assertTrue(helper.shareWithPackage("com.example.chat"));
		Intent direct = shadowOf(activity).getNextStartedActivity();
		assertEquals(chat, direct.getComponent());
		assertEquals(MediaStore.Images.Media.INTERNAL_CONTENT_URI + "/3", direct.getData().toString());
		// An unknown package and a blank name both return false and start nothing; the null below
		// confirms that no intent was started.
		assertFalse(helper.shareWithPackage("com.example.other"));
		assertFalse(helper.shareWithPackage(" "));
		assertNull(shadowOf(activity).getNextStartedActivity());

		assertTrue(helper.isPackageInstalled("com.example.chat"));
		assertFalse(helper.isPackageInstalled("com.example.other"));
	}
}
