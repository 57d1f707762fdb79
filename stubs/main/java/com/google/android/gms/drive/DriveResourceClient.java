// Stand-in for the Drive resource client: new contents are an empty buffer in memory.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DriveResourceClient {
	public Task<DriveContents> createContents() {
		// The task is complete at once here, whereas Drive's completes later.
		return Tasks.forResult(new DriveContents());
	}
}
