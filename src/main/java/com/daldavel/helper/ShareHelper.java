/*
 * Shares one file with other apps through an ACTION_SEND intent. setPath hands the path to a
 * UriIssuer, which derives the MIME type and a MediaStore content URI, and both share methods
 * build their intent from these. shareWithPicker goes through the system chooser, while
 * shareWithPackage targets one app's activity if it accepts that MIME type. setPath must come
 * before either share call, since the intent reads the issuer's path and type.
 */
package com.daldavel.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class ShareHelper {
	private Context context;
	
	private UriIssuer uriIssuer;
	
	public ShareHelper(Context context){
		this.context = context;
		uriIssuer = new UriIssuer(context);
	}
	
	public void setPath(String path){
		uriIssuer.setPath(path);
	}
	
	public boolean isPackageInstalled(String pkgName){
		PackageManager packageManager = context.getPackageManager();
		try {
			// Only whether the lookup succeeds matters: NameNotFoundException means the package
			// isn't installed.
			packageManager.getPackageInfo(pkgName,PackageManager.GET_SIGNATURES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	public void shareWithPicker(String shareString){
    	Intent intent = buildBasicIntent();
    	context.startActivity(Intent.createChooser(intent, shareString));
	}
	
	/**
	 * Returns false and starts nothing when the name is null or blank, or when the package has no
	 * activity for the MIME type.
	 */
	public boolean shareWithPackage(String pkg){
		Intent intent = buildBasicIntent();
		ActivityInfo activityInfo = queryReceivableActivityInfo(pkg);
		if(activityInfo != null){
    		intent.setClassName(activityInfo.packageName, activityInfo.name);
    		context.startActivity(intent);
    		return true;
    	}
		Log.w("ShareHelper", "Package(" + pkg + ") doesn't receive MIME(" + uriIssuer.getMime() + ")");
		Log.w("ShareHelper", "Default chooser will be shown.");
		return false;
	}
	
	private ActivityInfo queryReceivableActivityInfo(String packageName){
        if ((packageName == null) || (packageName.trim().length() == 0)) {
            return null;
        }
        ActivityInfo info = null;
        final Intent queryIntent = new Intent();
        queryIntent.setAction(Intent.ACTION_SEND);
        queryIntent.setType(uriIssuer.getMime());

        final PackageManager pm = context.getPackageManager();
        final List<ResolveInfo> resInfo = pm.queryIntentActivities(queryIntent, 0);

        // Takes the first activity from the named package that resolves ACTION_SEND for the
        // current type. For image/gif, for example, only that app's activities accepting image/gif
        // are considered.
        for (ResolveInfo ri : resInfo) {
            ActivityInfo ai = ri.activityInfo;
            if (ai.packageName.equals(packageName)) {
                info = ai;
                break;
            }
        }
        return info;
	}
	
	private Intent buildBasicIntent(){
		Uri uri = uriIssuer.getUri();
		String mime = uriIssuer.getMime();
		
		Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_SEND);
    	intent.setDataAndType(uri, mime);
    	// The URI is set both as data and as EXTRA_STREAM, and the read-grant flag lets the
    	// receiving app open it.
    	intent.putExtra(Intent.EXTRA_STREAM, uri);
    	intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    	
    	Log.d("ShareHelper", "Intent built with :");
    	Log.d("ShareHelper", "\tURI: " + uri);
    	Log.d("ShareHelper", "\tMIME: " + mime);
    	return intent;
	}
}
