/*
 * Builds and checks a file path from a base directory, an optional subdirectory and a file name.
 * Each setter clears the cached File when its value changes, and getPath rebuilds it lazily
 * through buildTargetFile, which also creates the directories. isWritable and isExist read the
 * cached File, so getPath or buildTargetFile must run after the last setter. guessMime stands
 * alone, and UriIssuer uses it to type a path.
 */
package com.daldavel.helper;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class StorageHelper {
	private BaseDirectory baseDir = null;
	private String subdir = null;
	private String filename = null;
	
	private File targetFile = null;

	private Context context;
	
	public StorageHelper(Context context){
		this.context = context;
	}
	
	public void setBaseDirType(BaseDirectory baseDir){
		if(this.baseDir != baseDir){
			this.baseDir = baseDir;
			targetFile = null;
		}
	}

	public void setSubDir(String subDir){
		// The != test compares references, so an equal but distinct string still clears the cache
		// and costs only a rebuild.
		if(this.subdir != subDir){
			this.subdir = subDir;
			targetFile = null;
		}
	}
	
	public void setFileName(String filename){
		if(this.filename != filename){
			this.filename = filename;
			targetFile = null;
		}
	}
	
	public void buildTargetFile(){
		Log.d("StorageHleper", "Build a target path with following parameters.");
		if(this.baseDir == null){
			Log.e("StorageHelper", "BaseDirType has'nt been set.");
			targetFile = null;
		}else{
			Log.d("StorageHelper", "BaseDirType : " + baseDir.toString());
			
			Log.d("StorageHelper", "BaseDir Absolute Path: " + baseDir.getDir(context));
			File targetDir;
			// Without a subdirectory the file sits directly in the base directory. With subdir
			// clips under CACHE_DIR, it lands in cache/clips.
			if(subdir == null)	targetDir = baseDir.getDir(context);
			else				targetDir = new File( baseDir.getDir(context), subdir);
			
			Log.d("StorageHelper", "SubDir :" + (subdir != null ? subdir : "null") );
			Log.d("StorageHelper", "FileName :" + filename);
			
			// Creates any missing parent directories as well.
			boolean result = targetDir.mkdirs();
			
			Log.d("StorageHelper", "Target Directory : " + targetDir.getAbsolutePath());
			if(result)	Log.d("StorageHelper", "Target Directory has been created.");
			else 		Log.d("StorageHelper", "Target Directory already exist.");
			
			targetFile = new File(targetDir, filename);
			
			Log.i("StorageHelper", "Absolute path :" + targetFile.getAbsolutePath());
		}
	}
	
	public String getPath(){
		// Requires setBaseDirType first, because without a base directory buildTargetFile leaves
		// targetFile null.
		if(targetFile == null)	buildTargetFile();
		return targetFile.getAbsolutePath();
	}
	
	public static String guessMime(String path){
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The extension is lower-cased, so clip.GIF and clip.gif map the same. When the platform
		// map has no entry, gif, webm and mkv get fixed types and anything else gets
		// application/octet-stream.
		String ext = MimeTypeMap.getFileExtensionFromUrl(path).toLowerCase();
		
		Log.d("StorageHelper", "Guess MIME using extension: " + ext);
		String mime = mimeTypeMap.getMimeTypeFromExtension(ext);
		
		if(mime == null){
			Log.d("StorageHelper", "Failed to guess MIME using internal MimeTypeMap. Use hard-coded MimeTypeMap.");
			
			if		("gif".equals(ext))	mime = "image/gif";
			else if ("webm".equals(ext))mime = "video/webm";
			else if ("mkv".equals(ext)) mime = "video/x-matroska";
			else						mime = "application/octet-stream";
		}
		Log.i("StorageHelper", "Guessed MIME: " + mime);
		
		return mime;
	}
	
	public boolean isWritable(){
		boolean isExternalWritable = Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
		boolean isExist = isExist();
		
		boolean notDirectory = !targetFile.isDirectory();
		// A file not yet there can be written when its directory can.
		boolean canWrite = (isExist ? targetFile : targetFile.getParentFile()).canWrite();
		
		// Returns false if external storage isn't mounted, even for an internal base directory. It
		// also returns false if the target exists as a directory or can't be written.
		if(!isExternalWritable)				return false;
		if(isExist && !notDirectory)		return false;
		if(!canWrite)						return false;
		return true;
	}

	public boolean isExist() { return targetFile.exists(); }
	public void delete(){ if(targetFile != null) targetFile.delete(); }
}
