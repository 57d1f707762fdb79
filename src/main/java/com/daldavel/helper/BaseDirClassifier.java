package com.daldavel.helper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Classifies a path by plain string prefix against each base directory's absolute path. The file
 * is not resolved, so symlinks and ".." are not taken into account.
 */
public class BaseDirClassifier {
	private Context context;
	
	Map<String, BaseDirectory> baseMap;
	List<String> baseDirList;
	
	public BaseDirClassifier(Context context){
		this.context = context;
		buildBaseDirectoryMap();
	}
	
	/**
	 * An unmatched path maps to NONE_OF_THEM, which is PRIVATE, so it counts as not public.
	 */
	public boolean isPublicDir(String path){
		BaseDirectory basedir = getBaseDir(path);
		return basedir.isPublic();
	}
	
	/**
	 * path must not be null. Returns NONE_OF_THEM when no base path is a prefix.
	 */
	public BaseDirectory getBaseDir(String path){
		for(String basedir : baseDirList){
			if(path.startsWith(basedir)){
				Log.d("BaseDirClassifier", "Path: " + path);
				Log.d("BaseDirClassifier", "is subdir of " + basedir);
				return baseMap.get(basedir);
			}
		}
		return BaseDirectory.NONE_OF_THEM;
	}
	
	// Build a base directory Map (String, BaseDirectory).
	// The Map has, as a key, absolute path of the file directory as String.
	// For example:
	// BaseDirectory.EXTERNAL_FILES_DIR
	// Key: /storage/emulated/0/Android/data/<package>/files/
	//
	// And BaseDirectory.EXTERNAL_STORAGE_DIR
	// Key: /storage/emulated/0/
	//
	// The keys are kept in a list sorted in reverse order, so a directory
	// comes before any of its parent directories.
	// A path such as /storage/emulated/0/Android/data/<package>/files/etc
	// is therefore matched with EXTERNAL_FILES_DIR rather than
	// EXTERNAL_STORAGE_DIR, i.e. with the most specific base directory.
	private void buildBaseDirectoryMap(){
		Log.d("BaseDirClassifier", "BaseDirClassifier populating directory map");
		
		baseMap = new Hashtable<String, BaseDirectory>();
		for( BaseDirectory baseDir : BaseDirectory.values() ){
			// An external directory is null while its storage is unavailable: it classifies nothing.
			if(baseDir.getDir(context) == null) continue;
			String absPath = toAbsoluteDirPath(baseDir.getDir(context));
			// If two constants resolve to the same path, the later one in declaration order
			// replaces the earlier one.
			baseMap.put(absPath,baseDir);
			
			Log.d("BaseDirClassifier", baseDir.toString() + " : " + absPath );
		}
		
		baseDirList = new ArrayList<String>(baseMap.keySet());
		Collections.sort(baseDirList, Collections.reverseOrder());
		
	}
	
	/**
	 * The trailing slash stops false prefix matches. For example, "/storage/emulated/0" becomes
	 * "/storage/emulated/0/", so "/storage/emulated/01/x" does not match it.
	 */
	private String toAbsoluteDirPath(File file){
		String path = file.getAbsolutePath();
		if(!path.endsWith("/") || path.endsWith("\\/"))
			path = path + "/";
		return path;
	}

}
