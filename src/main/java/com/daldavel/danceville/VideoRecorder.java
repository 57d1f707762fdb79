/*
 * Each call copies the whole array onto the end of one growing in-memory buffer.
 */
package com.daldavel.danceville;

import java.io.ByteArrayOutputStream;

/**
 * Keeps the audio the engine hands over while recording, in the order it arrives.
 */
public class VideoRecorder {
	private ByteArrayOutputStream audio = new ByteArrayOutputStream();

	public void recordAddAudio(byte[] data) {
		audio.write(data, 0, data.length);
	}
}
