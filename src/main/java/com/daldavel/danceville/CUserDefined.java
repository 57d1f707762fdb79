/*
 * Bridges native game code to Android services through static methods that all use the Activity
 * stored by the constructor, so an instance must be built before any of them runs. An animated GIF
 * is recorded in memory: CrecordSetup sets the size and creates the buffer, CrecordStart starts
 * the encoder and listens for skip_frame events, CrecordVideo adds frames, and CrecordStop writes
 * the GIF under the files directory. CshowVideoShareIntent then sends a one-time pre-registration
 * POST and offers the buffered GIF for saving to Google Drive after sign-in. Outcomes go back to
 * native code as string events through nativeSendEvent.
 */
package com.daldavel.danceville;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;

import com.daldavel.feature.GameActivity;
import com.daldavel.helper.BaseDirectory;
import com.daldavel.helper.StorageHelper;
import com.daldavel.wrapper.kernel.CWrapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public class CUserDefined extends CWrapper {
	/**
	 * Stores the Activity in a static field that every static method reads, so a later instance
	 * replaces it for all of them; also builds the helpers the storage and recording methods use.
	 */
	public CUserDefined(Activity activity, GLSurfaceView glSurfaceView){
		Log.d("GOM","CUserDefined");
        mActivity = activity;
        if(mActivity != null)
        {
        	Log.d("GOM","Activity TRUE");
        }
        else
        {
        	Log.d("GOM","Activity NULL");
        }

        storageHelper = new StorageHelper(mActivity);
        videoRecorder = new VideoRecorder();
		aniGifEncoder = new AniGifEncoder();
	}

    /**
     * Reaches only the Java-side handlers registered with CEvent, on the calling thread; native
     * code is told of outcomes through nativeSendEvent instead.
     */
    public static void sendCEvent(String c_key, String c_str_val, String c_str_val2) {
    	CEvent.sendCEvent(c_key, c_str_val, c_str_val2);
    }

	/**
	 * Implemented in native code; each recording, sharing and HTTP outcome in this class is sent
	 * through it as a key with two empty values.
	 */
	public static native void nativeSendEvent(String c_key, String c_str_val, String c_str_val2);
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
	public static void finishGame(){
		mActivity.finish();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   get  android ID
     */
	public static String getAndroidID(){
		return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}


	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   set HTTP URL to open
     */
	public static void OpenHttpURL(String strURL){
		// Surrounding whitespace is trimmed before parsing, so a URL with a trailing newline still
		// opens; the Intent goes to whatever app handles ACTION_VIEW for that URI.
		String strURI = strURL.trim();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURI));
		mActivity.startActivity(intent);
	}

	public static String CgetFilePath(String fileName){
		// Builds a fresh helper on every call, replacing the one made by the constructor, and
		// leaves the result in the static path field as well as returning it.
		storageHelper = new StorageHelper(mActivity);
	    storageHelper.setBaseDirType(BaseDirectory.EXTERNAL_STORAGE_PUBLIC_MOVIES);
	    storageHelper.setSubDir(null);
    	storageHelper.setFileName(fileName);
    	path = storageHelper.getPath();
    	return path;
	}

	public static String CgetPicturesDir(){
		// Returns the app's internal files directory, which the GIF code uses as the parent of its
		// DanceVille folder.
		return mActivity.getApplicationContext().getFilesDir().getAbsolutePath();
	}

	public static String CgetBundleVersion() {
		// Stays empty when the package lookup throws.
		String versionStr = "";

		try {
			PackageManager pm = mActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
			versionStr = pi.versionName;
		}
		catch(PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionStr;
	}

    public static long CgetStorageFreeSize() {
		// Measures the partition holding the data directory and returns the bytes available to the
		// app.
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		return stat.getAvailableBytes();
    }

	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Record Setup
     */
	public static void CrecordSetup(String vidPath, int vidWidth,int vidHeight) {

		// The output path is fixed under the files directory, for example
		// <files>/DanceVille/cache_gif.gif.
		video_path = CgetPicturesDir() + File.separator + "DanceVille" + File.separator + "cache_gif.gif";
		Log.i("ANIGIF","PATH : "+video_path);
		File file1 = new File(video_path);
		if(file1.exists()){
			Log.i("ANIGIF","FILE exists : "+video_path);
		}

		//////////////////////////////////////
		// ga_id를 읽어와서 pre_reg_key로 등록
		///////////////////////////////////////
		AdvertisingIdClient.Info adInfo = null;

		// Failures are only logged and adInfo stays null; the cookie is then left as it is.
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The instant app cookie calls exist from API 26; below that, or without an advertising
		// ID, no cookie is written. The JSON stored here is what CHttpPost later reads back as its
		// unique key.
		if (Build.VERSION.SDK_INT >= 26 && adInfo != null) {
			byte[] cookieBase = new byte[0];
			try {
				cookieBase = mActivity.getPackageManager().getInstantAppCookie();
				// Logs the cookie present before it is overwritten below.
				Log.i("ANIGIF","COOKIE : "+new String(cookieBase,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String app_data = "{ \"pre_reg_key\" : " + adInfo.getId() + " }";
			mActivity.getPackageManager().updateInstantAppCookie(app_data.getBytes());
		}


		// The size is kept for CrecordStart, which configures the encoder with it, and
		// CrecordVideo, which passes it with each frame.
		aniGifWidth = vidWidth;
		aniGifHeight = vidHeight;

		// A new in-memory buffer; the encoded GIF stays here until CrecordStop writes it to disk
		// and createFileIntentSender uploads it.
		aniGifBytes = new ByteArrayOutputStream();

	}
    
    public static void CrecordSetupAudioOnly(String vidPath){
    }

	private static Activity mActivity = null;
	private static VideoRecorder videoRecorder = null;
	private static AniGifEncoder aniGifEncoder = null;
	private static ByteArrayOutputStream aniGifBytes = null;
	private static int aniGifWidth = 0;
	private static int aniGifHeight = 0;
	/**
	 * Multiplier for the next added frame's delay: 3 for a displayed frame plus 3 for each frame
	 * skipped since the last one added.
	 */
	private static int frame_delay = 3;
	/**
	 * Set by the skip_frame listener and cleared after every CrecordVideo call, so one event drops
	 * one frame.
	 */
	private static boolean frame_skip = false;
	/**
	 * Listener registered by CrecordStart and unregistered by CrecordStop.
	 */
	private static CEventHandler handler = null;


	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Start recording
     */
	public static void CrecordStart(){
		// Clears bytes from any earlier recording so the new GIF starts empty; the buffer must
		// already exist, which needs CrecordSetup to have run.
		aniGifBytes.reset();
		aniGifEncoder.setFrameRate(30.0f);
		aniGifEncoder.setQuality(10);
		aniGifEncoder.setRepeat(0);
		aniGifEncoder.setSize(aniGifWidth, aniGifHeight);
		// From here until finish in CrecordStop the encoder writes into aniGifBytes.
		aniGifEncoder.start(aniGifBytes);

		frame_skip = false;
		frame_delay = 3;


		// A CEvent with key skip_frame, from any sender, marks the next CrecordVideo frame as
		// dropped.
		handler = new CEventHandler() {
			public void onCEvent(String c_key, String c_str_val, String c_str_val2) {
				if(c_key.equals("skip_frame")){
					frame_skip = true;
				}
			}
		};

		CEvent.register(handler);

	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Record Video Frame
     */
	public static void CrecordVideo(byte[] pixels, int delay){
		// Example: two calls each preceded by a skip_frame event, then a normal call; the delay
		// goes 3 to 6 to 9, the third frame is added with setDelay(90), and the delay resets to 3.
		if(frame_skip)
		{
			frame_delay +=3;
		}
		else
		{
			aniGifEncoder.setDelay(frame_delay*10);
			aniGifEncoder.addFrameWithRGBPixels(pixels, aniGifWidth, aniGifHeight);
			frame_delay = 3;
		}

		frame_skip = false;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Record Audio Frame
     */
	public static void CrecordAudio(byte[] audio){
		videoRecorder.recordAddAudio(audio);
	}
	
	private static String video_path;

	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Stop Recording
     */
	public static void CrecordStop() throws IOException{
		FileOutputStream fOut = null;

		// Finishing first lets the encoder write its remaining data into aniGifBytes before the
		// buffer is copied to disk.
		aniGifEncoder.finish();

		try {

			try {

				// The path set in CrecordSetup already ends in .gif, so the replace leaves it
				// unchanged.
				String gifPath = video_path.replace(".mp4",".gif");
				File gifDir = new File(CgetPicturesDir() + File.separator + "DanceVille");
				// Creates the DanceVille folder if absent; any failure while writing is only
				// logged, and the finally block still runs.
				gifDir.mkdirs();


				File gifFile = new File(gifPath);
				fOut = new FileOutputStream(gifFile);
				// The buffer is copied to the file without being emptied, so
				// createFileIntentSender can upload the same bytes later.
				aniGifBytes.writeTo(fOut);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}finally {
			// Runs even when writing failed: the listener is dropped and native code is told
			// recording ended, whatever the file outcome.
			aniGifBytes.flush();
			if (fOut != null) fOut.close();
			CEvent.unregister(handler);
			CUserDefined.nativeSendEvent("video_recording_finished", "", "");
		}

	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Extract file name excluded extension
     */
	public static String getFileNameWithoutExtension(String strFilePath){
		File file = new File(strFilePath);
		String strFileName = file.getName();

		int nPos = strFileName.lastIndexOf('.');
		// With no dot, lastIndexOf gives -1 and substring throws; for example /a/clip.tar.gz gives
		// clip.tar.
		strFileName = strFileName.substring(0, nPos);

		return strFileName;

	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Get File extension
     */
	public static String getFileExtension(String strFilePath){
		File file = new File(strFilePath);
		String strFileName = file.getName();

		int nPos = strFileName.lastIndexOf('.');
		// Example: /a/clip.tar.gz gives gz; with no dot nPos is -1, so the whole name, such as
		// README, is returned.
		String strExt = strFileName.substring(nPos+1, strFileName.length());

		return strExt;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     *   Show vidoe Share Intent
     */
	public static void CshowVideoShareIntent(String shareKey){

		// The POST is queued on the main thread and may run after the Drive flow has started; it
		// stops early if pre-registration already succeeded.
		CUserDefined.CHttpPost();

		// Uploads the in-memory GIF; video_path supplies only the file title.
		saveFileToDrive(video_path);

	}

	/**
	 * These codes identify the results that come back through the GameActivity result handler set
	 * in saveFileToDrive.
	 */
	public static final int REQUEST_CODE_SIGN_IN = 100;
	public static final int REQUEST_CODE_CREATOR = 102;
	public static String TAG = "DRIVE";
	/**
	 * Drive clients are rebuilt after each successful sign-in and used by createFileIntentSender.
	 */
	private static DriveClient mDriveClient;
	private static DriveResourceClient mDriveResourceClient;
	private static GoogleSignInClient mGoogleSignInClient;
	private static void signIn() {
		Log.i(TAG, "Start sign in");
		mGoogleSignInClient = buildGoogleSignInClient();
		// The sign-in result arrives later in onActivityResult with REQUEST_CODE_SIGN_IN.
		mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
	}

	private static GoogleSignInClient buildGoogleSignInClient() {
		// Requests the Drive file scope so the signed-in account can create files.
		GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(Drive.SCOPE_FILE)
				.build();
		return GoogleSignIn.getClient(mActivity, signInOptions);
	}

	private static StorageHelper storageHelper;
	private static String path;

	private static void saveFileToDrive(final String path) {

		// The result handler is installed right after the sign-in activity starts, replacing any
		// earlier one, and it serves both request codes.
		signIn();

		((GameActivity)mActivity).setActivityResultHandler(new GameActivity.ActivityResultHandler() {
				@Override
				public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
					// Any other request code matches no case, and no event is sent.
					switch (requestCode) {
						case REQUEST_CODE_SIGN_IN:
							Log.i(TAG, "Sign in request code");
							// Called after user is signed in.
							if (resultCode == Activity.RESULT_OK) {
								Log.i(TAG, "Signed in successfully.");
								// Use the last signed in account here since it already have a Drive scope.
								mDriveClient = Drive.getDriveClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
								// Build a drive resource client.
								mDriveResourceClient = Drive.getDriveResourceClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
								// Chain: create empty contents, then createFileIntentSender writes
								// the GIF and opens the creator screen. The failure listener is
								// attached last, so a failure in either step reports
								// video_share_canceled.
								mDriveResourceClient
										.createContents()
										.continueWithTask(new Continuation<DriveContents, Task<Void>>() {
											@Override
											public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
												return createFileIntentSender(task.getResult(), path);
											}
										})
										.addOnFailureListener(new OnFailureListener() {
											@Override
											public void onFailure(@NonNull Exception e) {
												Log.w(TAG, "Failed to create new contents.", e);

												CUserDefined.nativeSendEvent("video_share_canceled", "", "");
											}
										});


							}

							else {
								Log.i(TAG, "Signed in failed.");

								CUserDefined.nativeSendEvent("video_share_canceled", "", "");
							}

							break;
						case REQUEST_CODE_CREATOR:
							Log.i(TAG, "creator request code");
							// Called after a file is saved to Drive.
							if (resultCode == Activity.RESULT_OK) {
								Log.i(TAG, "Image successfully saved.");

								CUserDefined.nativeSendEvent("video_share_ok", "", "");

							} else {
								Log.i(TAG, "Image save Failed.");

								CUserDefined.nativeSendEvent("video_share_canceled", "", "");
							}

							break;
					}
				}
			});

	}

	private static Task<Void> createFileIntentSender(final DriveContents driveContents, final String path) {
		Log.i(TAG, "New contents created.");
		// Get an output stream for the contents.
		OutputStream outputStream = driveContents.getOutputStream();
		// Write the GIF data to it.
		try {
			// The whole buffer is written in one call; a failure is only logged, and the creator
			// screen still opens with whatever was written.
			outputStream.write(aniGifBytes.toByteArray());
		} catch (IOException e) {
			Log.w(TAG, "Unable to write file contents.", e);
		}
		// Create the initial metadata - MIME type and title.
		MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
				.setMimeType("image/gif")
				.setTitle(new File(path).getName())
				.build();
		// Set up options to configure and display the create file activity.
		CreateFileActivityOptions createFileActivityOptions = new CreateFileActivityOptions.Builder()
				.setInitialMetadata(metadataChangeSet)
				.setInitialDriveContents(driveContents)
				.build();
		// The creator screen's result comes back with REQUEST_CODE_CREATOR and is mapped to
		// video_share_ok or video_share_canceled in the handler above.
		return mDriveClient
				.newCreateFileActivityIntentSender(createFileActivityOptions)
				.continueWith(new Continuation<IntentSender, Void>() {
					@Override
					public Void then(@NonNull Task<IntentSender> task) throws Exception {
						mActivity.startIntentSenderForResult(
								task.getResult(), REQUEST_CODE_CREATOR, null, 0, 0, 0);
						return null;
					}
				});
	}

    public static void CHttpPost(){
    	// preregistration check
    	SharedPreferences pref = mActivity.getSharedPreferences("pref", 0);
    	// The flag is set to 1 only after a 200 reply with an OK message, so once that happens
    	// every later call stops here.
    	int chk_flag = pref.getInt("prereg_flag", 0);    	
    	if(chk_flag == 1){
    		Log.i("DVHTTP", "Already Pre-Registered");
    		return;
    	}
		// Posting through a main-looper Handler makes the AsyncTask start from the main thread,
		// whichever thread called CHttpPost.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				String strURL ="https://api.example/pre-registration.php";
				// The cookie CrecordSetup wrote is quoted as a JSON string in the body; below API 26
				// there is no cookie, and the key is empty.
				String uniquekey = Build.VERSION.SDK_INT >= 26 ? new String(mActivity.getPackageManager().getInstantAppCookie()) : "";


				// Example: with the cookie {"pre_reg_key" : X }, uniquekey carries that whole text
				// as one escaped JSON string.
				String strJSON = "{\n" +
						"\"type\" : \"PreRegistration\",\n" +
						"\"body\" : \n" +
						"{\n" +
						"  \"uniquekey\" : " + org.json.JSONObject.quote(uniquekey) + " \n" +
						"}\n" +
						"}";

				new CHttpPostAsync().execute(strURL, strJSON);
			}
		});
    }
    /**
     * Sends one JSON POST on a background thread and reports http_post_success or http_post_failed
     * to native code.
     */
    private static class CHttpPostAsync extends AsyncTask<String, Integer, Integer>{

		URL url = null;
		HttpsURLConnection conn = null;
		Handler handler = new Handler(Looper.getMainLooper());
		Runnable timeoutRunnable = null;
		/**
		 * 20000 ms, used as the connect timeout, the read timeout and the watchdog delay.
		 */
		private static int PROTOCOL_DELAY_TIME = 20000;

		@Override
		protected Integer doInBackground(String... params) {
			// Set to 0 only for an empty body; otherwise it stays 1 whatever the HTTP outcome.
			Integer result = 1;
			try {
				url = new URL(params[0]);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();

				CUserDefined.nativeSendEvent("http_post_failed", "", "");


			}
			String postMsg = params[1];
			// An empty body reports failure and opens no connection.
			if (postMsg.length() <= 0) {
				result = 0;
				CUserDefined.nativeSendEvent("http_post_failed", "", "");
			}
			else {

				try{
					conn = (HttpsURLConnection)url.openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setDoInput(true);
					conn.setConnectTimeout(PROTOCOL_DELAY_TIME);
					conn.setReadTimeout(PROTOCOL_DELAY_TIME);
					conn.setRequestProperty("Content-Type","application/json");

					DataOutputStream os = new DataOutputStream(conn.getOutputStream());
					// The body is encoded with the platform default charset.
					os.write(postMsg.getBytes());
					Log.i("DVHTTP", "POST SEND : "+postMsg);

					// Posted to the main looper, so it runs on the main thread while this thread
					// waits for the reply.
					timeoutRunnable = new Runnable() {
						public void run() {
							conn.disconnect();
							CUserDefined.nativeSendEvent("http_post_failed", "", "");


						}
					};
					// PROTOCOL_DELAY_TIME 만큼 지나면 연결 해제 및 실패 처리.
					handler.postDelayed(timeoutRunnable, PROTOCOL_DELAY_TIME);

					os.flush();
					os.close();
					///////
					String responseMsg = conn.getResponseMessage();
					int responseCode = conn.getResponseCode();
					Log.i("DVHTTP", "POST RESPONSE : "+responseCode + " " + responseMsg);
					// Every response code, and an I/O error other than a socket's, cancels the
					// watchdog, so it fires only if neither arrives within 20 s; it then disconnects
					// and reports failure.
					switch(responseCode){
						case 200:{
							handler.removeCallbacks(timeoutRunnable);
							// Only a reason phrase of exactly OK or ok counts as success; a 200
							// with any other phrase reports failure.
							if(responseMsg.equals("OK") || responseMsg.equals("ok")){

								SharedPreferences pref = mActivity.getSharedPreferences("pref", 0);
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("prereg_flag", 1);
								// commit writes synchronously, so the flag is saved before success
								// is reported.
								editor.commit();
								CUserDefined.nativeSendEvent("http_post_success", "", "");

							} else {
								CUserDefined.nativeSendEvent("http_post_failed", "", "");

							}
						} break;
						case 408: {
							handler.removeCallbacks(timeoutRunnable);
							CUserDefined.nativeSendEvent("http_post_failed", "", "");


						} break;
						case 504: {
							handler.removeCallbacks(timeoutRunnable);
							CUserDefined.nativeSendEvent("http_post_failed", "", "");

						} break;

						default: {
							handler.removeCallbacks(timeoutRunnable);
							CUserDefined.nativeSendEvent("http_post_failed", "", "");
						} break;
					}
				}
				catch(SocketException se){

					// Sent here only when the watchdog was not yet posted; once posted, it reports
					// the failure after 20 s.
					se.printStackTrace();
					if(timeoutRunnable == null) CUserDefined.nativeSendEvent("http_post_failed", "", "");
				}

				catch(UnknownHostException he){
					he.printStackTrace();
					CUserDefined.nativeSendEvent("http_post_failed", "", "");
				}
				catch(Exception e){
					handler.removeCallbacks(timeoutRunnable);
					CUserDefined.nativeSendEvent("http_post_failed", "", "");
					e.printStackTrace();
				}
				finally{
					// Disconnects on every path, including after the watchdog has already
					// disconnected.
					if(conn!=null) conn.disconnect();
				}
			}
			return result;
		}

	}
}
