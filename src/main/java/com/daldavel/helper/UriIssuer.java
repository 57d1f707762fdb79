/*
 * Turns a file path into a MediaStore content URI for sharing. setPath derives the MIME type and
 * drops any cached URI. getUri then picks the Images or Video table by MIME prefix, and the
 * external or internal volume by whether BaseDirClassifier finds the path public. queryOrInsertUri
 * reuses an existing row for the path; otherwise it inserts one, and on failure deletes rows with
 * that path and retries once.
 */
package com.daldavel.helper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

class UriIssuer {
	private Context context;
	
	private BaseDirClassifier classifier;
	
	private String path;
	private String mime;
	private Uri uri;
	
	public UriIssuer(Context context){
		this.context = context;
		this.path = null;
		this.uri = null;
		
		classifier = new BaseDirClassifier(context);
	}
	
	public void setPath(String path){
		// Only a different path recomputes the MIME type and clears the URI, so repeating the same
		// path keeps the issued URI.
		if(this.path == null || !this.path.equals(path)){
			this.path = path;
			this.mime = StorageHelper.guessMime(path);
			
			uri = null;
		}
	}
	
	public Uri getUri(){
		if(uri == null) {
			// Any MIME type not starting with image/ goes to the Video table, including
			// application/octet-stream. For example, a.gif gives image/gif and the Images table.
			if(mime.startsWith("image/"))	issueImageUri();
			else							issueVideoUri();
		}
		return uri;
	}

	public String getMime(){ return mime; }

	private void issueImageUri(){
		Uri baseUri;
		if(classifier.isPublicDir(path))	baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		else								baseUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		
		uri = queryOrInsertUri(baseUri);
	}

	private void issueVideoUri(){
		Uri baseUri;
		if(classifier.isPublicDir(path))	baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		else								baseUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		
		uri = queryOrInsertUri(baseUri);
	}
	
	// Looks up the content uri already stored in the ContentProvider for the given path
	private Uri queryUri(Uri baseUri){
		ContentResolver resolver = context.getContentResolver();
		
		// The Images column constants serve for either table, since _ID and DATA are shared media
		// columns.
		String[] projections = { MediaStore.Images.Media._ID };
		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = { path };
		Cursor cursor = resolver.query(baseUri,projections, selection, selectionArgs, null);
		Uri ret = null;
		if(cursor != null && cursor.moveToFirst()){
			int idIndex = cursor.getColumnIndex(projections[0]);
			String id = cursor.getString(idIndex);
			// The row id is appended to the table URI, so id 42 yields the table URI followed by
			// /42.
			ret = Uri.withAppendedPath(baseUri, id);
			
			// Ask the media scanner to rescan the found file
			context.sendBroadcast( new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
		}
		if(cursor != null) cursor.close();
		return ret;
	}
	
	private Uri insertUri(Uri baseUri){
		ContentResolver resolver = context.getContentResolver();
		
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Images.Media.MIME_TYPE, mime);
		cv.put(MediaStore.Images.Media.DATA, path);
		Uri ret = resolver.insert(baseUri, cv);
		return ret;
	}
	
	private void deleteExistingUri(Uri baseUri){
		ContentResolver resolver = context.getContentResolver();
		String selection = MediaStore.Images.Media.DATA + " = ?";
		String[] selectionArgs = { path};
		
		resolver.delete(baseUri, selection, selectionArgs);
	}
	
	private Uri queryOrInsertUri(Uri baseUri){
		Uri ret = queryUri(baseUri);
		if(ret != null)
			Log.d("UriIssuer","Uri query result: " + ret);
		else{
			ret = insertUri(baseUri);
			if(ret != null){
				Log.d("UriIssuer", "New Uri inserted: " + ret);
			}
			else{
				Log.w("UriIssuer","Failed to insert uri. Maybe there's an uri with same file path.");
				Log.w("UriIssuer","Try to delete that uri");
				
				// Deletes every row holding this path before the single retry. If the retry also
				// fails, null is returned and uri stays null, so the next getUri call tries again.
				deleteExistingUri(baseUri);
				
				ret = insertUri(baseUri);
				if(ret != null){
					Log.d("UriIssuer", "New Uri inserted: " + ret);
				}
				else{
					Log.e("UriIssuer", "I did my best. I couldn't do anymore.");
					ret = null;
				}
			}
		}
		return ret;
	}
	
}
