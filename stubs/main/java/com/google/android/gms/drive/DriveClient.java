// Stand-in for the Drive client: stores the new file's bytes under its title in the stand-in Drive folder
// (files dir/drive) and gives the create-file screen. The stand-in has no screen to wait on, so the file
// is stored when the screen is made.
package com.google.android.gms.drive;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveClient {
	private final Activity activity;

	DriveClient(Activity activity) {
		this.activity = activity;
	}

	public Task<IntentSender> newCreateFileActivityIntentSender(CreateFileActivityOptions options) {
		File folder = new File(activity.getFilesDir(), "drive");
		folder.mkdirs();
		// A second file with the same title overwrites the first here, whereas Drive keeps files
		// with equal titles apart.
		try (FileOutputStream out = new FileOutputStream(new File(folder, options.metadata.title))) {
			options.contents.bytes.writeTo(out);
		} catch (IOException e) {
			return Tasks.forException(e);
		}
		Intent screen = new Intent("com.google.android.gms.drive.CREATE_FILE")
				.setType(options.metadata.mimeType).putExtra(Intent.EXTRA_TITLE, options.metadata.title);
		return Tasks.forResult(PendingIntent.getActivity(activity, 0, screen, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
	}
}
