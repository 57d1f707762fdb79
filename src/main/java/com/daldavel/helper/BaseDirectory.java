/*
 * Lists the storage roots the helpers can classify, each tagged public or private, and resolves
 * each one to a File for a given Context. isPublic is what decides whether UriIssuer asks
 * MediaStore for the external or the internal content URI.
 */
package com.daldavel.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public enum BaseDirectory {
	NONE_OF_THEM(Accessibility.PRIVATE),
    FILES_DIR(Accessibility.PRIVATE),
    CACHE_DIR(Accessibility.PRIVATE),
	EXTERNAL_FILES_DIR(Accessibility.PRIVATE),
    EXTERNAL_CACHE_DIR(Accessibility.PRIVATE),
    
    EXTERNAL_STORAGE_DIR(Accessibility.PUBLIC),
    EXTERNAL_STORAGE_PUBLIC_MOVIES(Accessibility.PUBLIC), 
	EXTERNAL_STORAGE_PUBLIC_PICTURES(Accessibility.PUBLIC);;
    
    private Accessibility accessibility;
	private BaseDirectory(Accessibility accessibility){
		this.accessibility = accessibility;
	}
	
	public boolean isPublic(){
		return (this.accessibility == Accessibility.PUBLIC);
	}

	/**
	 * External entries can return null while their storage is unavailable. NONE_OF_THEM has no
	 * case here and falls through to the root directory.
	 */
	public File getDir(Context context){
		switch(this){
		case FILES_DIR:
			return context.getFilesDir();
		case CACHE_DIR:
			return context.getCacheDir();
		case EXTERNAL_FILES_DIR:
			return context.getExternalFilesDir(null);
		case EXTERNAL_CACHE_DIR:
			return context.getExternalCacheDir();
		
		case EXTERNAL_STORAGE_DIR:
			return Environment.getExternalStorageDirectory();
		case EXTERNAL_STORAGE_PUBLIC_MOVIES:
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		case EXTERNAL_STORAGE_PUBLIC_PICTURES:
			return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}
		return new File("/");
	}
	
	public enum Accessibility{
		PUBLIC,
		PRIVATE,
	}
}
