// Stand-in for Drive file metadata: MIME type and title.
package com.google.android.gms.drive;

public class MetadataChangeSet {
	final String mimeType;
	final String title;

	private MetadataChangeSet(String mimeType, String title) {
		this.mimeType = mimeType;
		this.title = title;
	}

	public static class Builder {
		private String mimeType;
		private String title;

		public Builder setMimeType(String mimeType) {
			this.mimeType = mimeType;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(mimeType, title);
		}
	}
}
