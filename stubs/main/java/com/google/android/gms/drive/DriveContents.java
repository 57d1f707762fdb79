// Stand-in for Drive file contents: the bytes written are kept in memory until the file is created.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {
	final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public OutputStream getOutputStream() {
		return bytes;
	}
}
