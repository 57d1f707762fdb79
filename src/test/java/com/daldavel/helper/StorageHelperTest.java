/*
 * Checks StorageHelper's MIME guess by file extension and its path handling. After the base
 * directory type, sub-directory and file name are set, getPath returns the absolute file path and
 * has already created the sub-directory. Existence, writability and delete are then checked
 * against a real file. A helper with no base type throws and logs why.
 */
package com.daldavel.helper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageHelperTest {
	@Test
	public void guessesMime() {
		// Upper-case extensions such as GIF and MKV are matched too.
		assertEquals("image/gif", StorageHelper.guessMime("x.GIF"));
		// The platform MIME map may not know mkv, so the expected value falls back to
		// video/x-matroska.
		String mkv = MimeTypeMap.getSingleton().getMimeTypeFromExtension("mkv");
		assertEquals(mkv != null ? mkv : "video/x-matroska", StorageHelper.guessMime("clip.MKV"));
		// An extension nobody knows falls back to the generic binary type.
		assertEquals("application/octet-stream", StorageHelper.guessMime("x.unknownext"));
	}

	@Test
	public void buildsThePath() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		StorageHelper storage = new StorageHelper(activity);
		storage.setBaseDirType(BaseDirectory.EXTERNAL_STORAGE_PUBLIC_MOVIES);
		storage.setSubDir("DanceVille");
		storage.setFileName("a.gif");
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "DanceVille");
		assertEquals(new File(dir, "a.gif").getAbsolutePath(), storage.getPath());
		assertTrue(dir.isDirectory());

		storage.setFileName("b.gif");
		File b = new File(dir, "b.gif");
		assertEquals(b.getAbsolutePath(), storage.getPath());
		assertFalse(storage.isExist());
		assertTrue(b.createNewFile());
		assertTrue(storage.isExist());
		// Before the storage state is set to MEDIA_MOUNTED, isWritable returns false even though
		// the file exists.
		assertFalse(storage.isWritable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(storage.isWritable());
		storage.delete();
		assertFalse(b.exists());
		// The helper is still writable after delete, so here the answer does not depend on whether
		// the file exists.
		assertTrue(storage.isWritable());

		StorageHelper unset = new StorageHelper(activity);
		// Without setBaseDirType, getPath throws NullPointerException and logs the message checked
		// next under the StorageHelper tag.
		assertThrows(NullPointerException.class, unset::getPath);
		assertTrue(ShadowLog.getLogsForTag("StorageHelper").stream().anyMatch(l -> l.msg.contains("BaseDirType has'nt been set.")));
	}
}
