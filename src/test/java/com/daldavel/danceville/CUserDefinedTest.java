/*
 * Runs CUserDefined inside a started GameActivity. The tests cover GIF recording from raw RGB
 * frames, the skip_frame event, and sharing the GIF (a pre-registration POST, then sign-in and
 * file creation). They also cover a refused pre-registration and simple queries. Each test gets a
 * fresh resumed activity and tears it down afterwards. CEvent's handler list is emptied first, so
 * handlers other tests left behind get no events. Engine events are counted from the messages
 * logged under Engine.TAG, and the GIF is read back with ImageIO from the activity's files
 * directory.
 */
package com.daldavel.danceville;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.daldavel.feature.GameActivity;
import com.daldavel.stubs.Engine;
import com.daldavel.stubs.GameServers;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

@RunWith(RobolectricTestRunner.class)
public class CUserDefinedTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;

	@Before
	public void start() {
		CEvent.handlers.clear(); // activities other tests left undestroyed
		// setup() runs create, start and resume, so each test begins with a resumed activity.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void end() {
		// Runs the rest of the lifecycle so the next test does not meet this activity's handlers.
		controller.pause().stop().destroy();
	}

	private static int count(String tag, String msg) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg)) n++;
		return n;
	}

	private static int engineGot(String event) {
		// Engine events are logged with two empty values; for example, video_share_ok matches
		// nativeSendEvent(video_share_ok, , ).
		return count(Engine.TAG, "nativeSendEvent(" + event + ", , )");
	}

	private static void awaitEngine(String event) throws InterruptedException {
		// Up to 300 rounds of 20 ms, about 6 seconds, draining the main looper each round so that
		// posted results can run. Afterwards the event must have arrived exactly once.
		for (int i = 0; i < 300 && engineGot(event) == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(event, 1, engineGot(event));
	}

	/** A 4x2 frame: top row one colour, bottom row another. */
	private static void frame(int top, int bottom) {
		// 4 by 2 pixels at 3 bytes each makes 24 bytes.
		byte[] rgb = new byte[4 * 2 * 3];
		for (int i = 0; i < 8; i++) {
			// Pixels 0 to 3 form the top row and 4 to 7 the bottom row. Each colour splits into
			// red, green and blue bytes; for example, 0x0000FF gives 0, 0 and (byte) 0xFF = -1.
			int c = i < 4 ? top : bottom;
			rgb[i * 3] = (byte) (c >> 16);
			rgb[i * 3 + 1] = (byte) (c >> 8);
			rgb[i * 3 + 2] = (byte) c;
		}
		CUserDefined.CrecordVideo(rgb, 0);
	}

	private ImageReader gif() throws Exception {
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		// The GIF is read from DanceVille/cache_gif.gif under the files dir, although setup was
		// given any.mp4.
		reader.setInput(ImageIO.createImageInputStream(new File(activity.getFilesDir(), "DanceVille/cache_gif.gif")));
		return reader;
	}

	private static IIOMetadataNode node(ImageReader reader, int image, String name) throws Exception {
		// Reads the image metadata in the standard GIF image tree, where each extension is a node
		// of its own name.
		IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(image).getAsTree("javax_imageio_gif_image_1.0");
		return (IIOMetadataNode) root.getElementsByTagName(name).item(0);
	}

	@Test
	public void recordingWritesALoopingGif() throws Exception {
		// The setup size of 4 by 2 matches what frame() writes.
		CUserDefined.CrecordSetup("any.mp4", 4, 2);
		CUserDefined.CrecordStart();
		frame(0xFF0000, 0x0000FF);
		// Audio bytes arrive between the frames, yet the GIF must hold only the two frames.
		CUserDefined.CrecordAudio(new byte[] {1, 2, 3});
		frame(0x00FF00, 0xFFFFFF);
		CUserDefined.CrecordStop();

		ImageReader reader = gif();
		assertEquals(2, reader.getNumImages(true));
		assertEquals(4, reader.getWidth(0));
		assertEquals(2, reader.getHeight(0));
		// Both frames carry a delay of 3, which GIF counts in hundredths of a second.
		assertEquals("3", node(reader, 0, "GraphicControlExtension").getAttribute("delayTime"));
		assertEquals("3", node(reader, 1, "GraphicControlExtension").getAttribute("delayTime"));
		// Pixel (2, 1) is in the bottom row of the first frame, so it must be that frame's bottom
		// colour; the mask drops alpha.
		assertEquals(0x0000FF, reader.read(0).getRGB(2, 1) & 0xFFFFFF);
		assertEquals(0x00FF00, reader.read(1).getRGB(0, 0) & 0xFFFFFF);
		IIOMetadataNode loop = node(reader, 0, "ApplicationExtension");
		assertEquals("NETSCAPE", loop.getAttribute("applicationID"));
		// The application extension's data 1, 0, 0 is the GIF looping block: sub-block 1 with loop
		// count 0, which loops forever.
		assertArrayEquals(new byte[] {1, 0, 0}, (byte[]) loop.getUserObject());
		// Stopping reports video_recording_finished to the engine once.
		assertEquals(1, engineGot("video_recording_finished"));
		String cookie = new String(activity.getPackageManager().getInstantAppCookie());
		// Recording also stores an instant app cookie that holds the device's advertising id.
		assertTrue(cookie, cookie.contains(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()));
	}

	@Test
	public void skipFrameDropsOneFrameUntilStop() throws Exception {
		int handlers = CEvent.handlers.size();
		// A handler that removes itself on its first event; seeing the handler count back where it
		// was after stop shows it got at least one event.
		CEvent.register(new CEventHandler() { public void onCEvent(String k, String v, String v2) { CEvent.unregister(this); } });
		CUserDefined.CrecordSetup("any.mp4", 4, 2);
		CUserDefined.CrecordStart();
		frame(0xFF0000, 0xFF0000);
		// The frame sent right after skip_frame is dropped, so the green frame never reaches the
		// GIF.
		CUserDefined.sendCEvent("skip_frame", "", "");
		frame(0x00FF00, 0x00FF00);
		frame(0x0000FF, 0x0000FF);
		CUserDefined.CrecordStop();
		assertEquals(handlers, CEvent.handlers.size());

		ImageReader reader = gif();
		assertEquals(2, reader.getNumImages(true));
		assertEquals(0x0000FF, reader.read(1).getRGB(0, 0) & 0xFFFFFF);
		// The second GIF frame is the blue one, with a delay of 6, twice the 3 that each frame
		// gets in the first test.
		assertEquals("6", node(reader, 1, "GraphicControlExtension").getAttribute("delayTime"));

		CUserDefined.CrecordSetup("any.mp4", 4, 2);
		CUserDefined.CrecordStart();
		frame(0xFFFFFF, 0xFFFFFF);
		CUserDefined.CrecordStop();
		// A new recording keeps its single frame, so the skip does not outlast stop.
		assertEquals(1, gif().getNumImages(true));
	}

	@Test
	public void shareSavesTheGifToDrive() throws Exception {
		// The server must run before the share, because its pre-registered keys are checked below.
		GameServers.start();
		CUserDefined.CrecordSetup("any.mp4", 4, 2);
		CUserDefined.CrecordStart();
		frame(0xFF0000, 0x0000FF);
		CUserDefined.CrecordStop();
		String cookie = new String(activity.getPackageManager().getInstantAppCookie());

		// Sharing first posts the pre-registration, awaited here as http_post_success; the server
		// then holds the cookie and prereg_flag becomes 1.
		CUserDefined.CshowVideoShareIntent("");
		awaitEngine("http_post_success");
		assertTrue(GameServers.preRegisteredKeys().contains(cookie));
		assertEquals(1, activity.getSharedPreferences("pref", 0).getInt("prereg_flag", 0));

		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		// Next, sign-in is started for result with request code 100; an OK result then leads to a
		// create-file intent sender with code 102.
		assertEquals(100, signIn.requestCode);
		shadow.receiveResult(signIn.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(102, shadow.getLastIntentSenderRequest().requestCode);
		// An OK result for 102 reports video_share_ok and copies the GIF byte for byte to
		// drive/cache_gif.gif.
		shadow.callOnActivityResult(102, Activity.RESULT_OK, null);
		assertEquals(1, engineGot("video_share_ok"));
		assertArrayEquals(Files.readAllBytes(new File(activity.getFilesDir(), "DanceVille/cache_gif.gif").toPath()),
				Files.readAllBytes(new File(activity.getFilesDir(), "drive/cache_gif.gif").toPath()));

		// Registered once: a second share sends no POST; canceled sign-in and create-file results.
		ShadowLog.clear();
		CUserDefined.CshowVideoShareIntent("");
		// A cancelled sign-in gives the first video_share_canceled.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		CUserDefined.CshowVideoShareIntent("");
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// A cancelled create-file result gives the second.
		shadow.callOnActivityResult(102, Activity.RESULT_CANCELED, null);
		assertEquals(2, engineGot("video_share_canceled"));
		// Each share after registration logs Already Pre-Registered under DVHTTP and sends no
		// POST.
		assertEquals(2, count("DVHTTP", "Already Pre-Registered"));
	}

	@Test
	public void refusedPreRegistrationFails() throws Exception {
		GameServers.start();
		// The body the unquoted cookie made: not valid JSON.
		String body = "{\"type\" : \"PreRegistration\", \"body\" : {\"uniquekey\" : \"{ \"pre_reg_key\" : 1 }\"}}";
		// CHttpPostAsync is a private nested class, so it is loaded by its binary name and its
		// no-argument constructor is opened by reflection.
		Class<?> post = Class.forName("com.daldavel.danceville.CUserDefined$CHttpPostAsync");
		java.lang.reflect.Constructor<?> make = post.getDeclaredConstructor();
		make.setAccessible(true);
		((android.os.AsyncTask<String, Integer, Integer>) make.newInstance()).execute("https://api.example/pre-registration.php", body);
		// A rejected POST reports http_post_failed to the engine.
		awaitEngine("http_post_failed");
		assertEquals(1, count("DVHTTP", "POST RESPONSE : 400 Bad Request"));
		// After the failure, the status line is logged once and prereg_flag stays 0.
		assertEquals(0, activity.getSharedPreferences("pref", 0).getInt("prereg_flag", 0));
	}

	@Test
	public void queries() {
		// Gives ANDROID_ID a known value so that getAndroidID can be checked against it.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", CUserDefined.getAndroidID());
		assertEquals("1.0", CUserDefined.CgetBundleVersion());
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 40);
		// The data dir reports 100 blocks, 50 free and 40 available; the free size uses the
		// available count, 40 * 4096 = 163840 bytes.
		assertEquals(40L * 4096, CUserDefined.CgetStorageFreeSize());
		assertEquals(activity.getFilesDir().getAbsolutePath(), CUserDefined.CgetPicturesDir());
		File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		// File paths are built under the public Movies directory.
		assertEquals(new File(movies, "clip.gif").getAbsolutePath(), CUserDefined.CgetFilePath("clip.gif"));
		// Only the last dot splits the name from the extension, so /a/clip.v2.gif gives clip.v2
		// and gif.
		assertEquals("clip.v2", CUserDefined.getFileNameWithoutExtension("/a/clip.v2.gif"));
		assertEquals("gif", CUserDefined.getFileExtension("/a/clip.v2.gif"));
		// Spaces around the URL are trimmed before it is opened with ACTION_VIEW.
		CUserDefined.OpenHttpURL(" https://x.example/p ");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://x.example/p", view.getDataString());
		// A new GifView must have its is field set.
		assertTrue(new GifView(activity).is != null);
		// finishGame finishes the current activity.
		CUserDefined.finishGame();
		assertTrue(activity.isFinishing());
	}
}
