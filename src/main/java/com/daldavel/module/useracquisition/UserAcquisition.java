/*
 * Fetches user-acquisition data for the app from a server through one shared instance. getInstance
 * lazily creates the singleton, which keeps the application context for reading device and app
 * details from ModuleData. requestUAData gathers those details and the caller's IDs into a JSON
 * body, posts it through UserAcquisitionNetwork, turns the reply into a UAResult and optional
 * UAData, and reports back to the listener on the main thread. setLogged passes a flag to the
 * shared logger.
 */
package com.daldavel.module.useracquisition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daldavel.module.manager.ModuleData;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.module.manager.NetworkTimeoutProperties;
import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAcquisition {

    private static final Logger logger = LoggerGroup.createLogger("UserAcquisition");

    protected Context context;

    /**
     * Volatile so the double-checked lock in getInstance hands every thread a fully constructed
     * instance.
     */
    private static volatile UserAcquisition mUserAcquisition = null;

    private UserAcquisition(Context context) {
        logger.v("[UserAcquisition] create UserAcquisition: "+Constants.Version);
        // Keeping the application context rather than the caller's means the long-lived singleton
        // does not hold on to an Activity.
        this.context = context.getApplicationContext();

        NetworkTimeoutProperties.setContext(context);
    }

    /**
     * The context argument only matters on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static UserAcquisition getInstance(Context context) {
        logger.v("[UserAcquisition] getInstance");
        if (mUserAcquisition == null) {
            synchronized (UserAcquisition.class) {
                if (mUserAcquisition == null)
                    mUserAcquisition = new UserAcquisition(context);
            }
        }
        return mUserAcquisition;
    }

    public static String getVersion() {
        return Constants.Version;
    }

    public void setLogged(boolean isLogged) {

        logger.v("[UserAcquisition setLogged : " + isLogged);
        logger.setLogged(isLogged);
    }

    /**
     * With a null listener it only logs a warning and sends nothing. Otherwise each outcome (JSON
     * build failure, network failure, server rejection, parse error or success) ends with one
     * listener callback posted to the main looper.
     */
    public void requestUAData(String vid, String uid, String did, String gameWorld, String gameLanguage, UserAcquisitionInterface.OnRequestUADataListener listener) {

        logger.v("[UserAcquisition] requestUAData - vid: " + vid+", uid: "+uid+", did: "+did+", gameWorld: "+gameWorld+", gameLanguage: "+gameLanguage);
        if (null == listener) {
            logger.w("[UserAcquisition] requestUAData - listener is null");
        } else {
            // Created up front so every outcome can be delivered on the main thread, whatever
            // thread the network callback runs on.
            final Handler handler = new Handler(Looper.getMainLooper());

            // The server state is copied into the network layer on each request, so a change in
            // ModuleManager takes effect from the next call.
            UserAcquisitionNetwork.setServerState(ModuleManager.getInstance().getServerState());

            JSONObject jparam = new JSONObject();

            String tmp;
            try {
                // Every value goes through checkNull, so an empty or "null" string is sent as JSON
                // null rather than as text.
                jparam.put("appid", checkNull(ModuleData.getInstance(context).getAppID()));
                jparam.put("vid", checkNull(vid));
                jparam.put("uid", checkNull(uid));
                jparam.put("did", checkNull(did));
                jparam.put("world", checkNull(gameWorld));
                // A non-empty gameLanguage overrides the language from ModuleData; for example ""
                // falls back to ModuleData's value, while "ko" is sent as is.
                tmp = ModuleData.getInstance(context).getLanguage();
                if (!TextUtils.isEmpty(gameLanguage))
                    tmp = gameLanguage;
                jparam.put("language", checkNull(tmp));
                // Upper-casing with Locale.US keeps the result independent of the device locale,
                // so "kr" becomes "KR"; an empty country skips this and is sent as JSON null.
                tmp = ModuleData.getInstance(context).getCountry();
                if (!TextUtils.isEmpty(tmp))
                    tmp = tmp.toUpperCase(Locale.US);
                jparam.put("country", checkNull(tmp));
                jparam.put("device", checkNull(ModuleData.getInstance(context).getDeviceModel()));
                jparam.put("app_version", checkNull(ModuleData.getInstance(context).getAppVersion()));
                jparam.put("os_version", checkNull(ModuleData.getInstance(context).getOSVersion()));
                jparam.put("lib_version", checkNull(Constants.Version));
            } catch (JSONException e) {
                logger.w("[UserAcquisition] requestUAData - invalid json formet : " + e.toString());
                // The failure is still reported on the main thread, and the return keeps a partly
                // built body from being posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRequestUADataListener(new UAResult(USER_ACQUISITION_INVALID_JSON_FORMAT, "invalid json formet"), null);
                    }
                });
                return;
            }


            UserAcquisitionNetwork.post(Constants.Network.Gateway.REQUEST_NETWORK_API.REQUEST_USER, jparam, new UserAcquisitionNetwork.OnRequestNetworkTaskListener() {
                @Override
                public void onRequestNetworkTaskListener(UAResult result, String responseString) {
                    final UAResult uaresult;
                    final UAData uaData;

                    // Transport success only means a reply arrived; the result_code inside the
                    // body decides the outcome.
                    if (result.isSuccess()) {
                        logger.i("[UserAcquisition] requestUAData - onRequestNetworkTaskListener : " + result);

                        try {
                            JSONObject data = new JSONObject(responseString);
                            int result_code = data.getInt("result_code");
                            String result_message = data.getString("result_message");
                            // A result_code of 0 gives RESULT_OK with UAData built from the whole
                            // reply; any other code gives RESPONSE_FAIL carrying the server's
                            // result_message and no data.
                            if (0 == result_code) {
                                uaresult = new UAResult(USER_ACQUISITION_RESULT_OK, result_message);
                                uaData = new UAData(responseString);
                            } else {
                                uaresult = new UAResult(USER_ACQUISITION_RESPONSE_FAIL, result_message);
                                uaData = null;
                            }
                            logger.d("[UserAcquisition] onRequestUADataListener - " + uaresult + ", uaData : " + uaData);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRequestUADataListener(uaresult, uaData);
                                }
                            });

                        } catch (Exception e) {
                            // A missing result_code or result_message, malformed JSON or an
                            // exception from the UAData constructor all end up here and are
                            // reported as RESULT_FAIL with the exception text.
                            String errorLog = "[UserAcquisition] requestUAData - UAData error : " + e.toString();
                            logger.w(errorLog);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onRequestUADataListener(new UAResult(USER_ACQUISITION_RESULT_FAIL, errorLog), null);
                                }
                            });
                        }

                    } else {
                        // Network-level failures are forwarded unchanged, so the listener sees the
                        // network layer's own code and message.
                        uaresult = result;
                        logger.w("[UserAcquisition] requestUAData - onRequestNetworkTaskListener : " + result);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onRequestUADataListener(uaresult, null);
                            }
                        });
                    }

                }
            });
        }
    }

    /**
     * Of these codes, requestUAData itself creates only 0, -1000, -1002 and -1009; any other code
     * a listener receives comes from the network layer's result.
     */
    public final static int USER_ACQUISITION_RESULT_OK = 0;
    public final static int USER_ACQUISITION_RESULT_FAIL = -1000;
    public final static int USER_ACQUISITION_INVALID_ARGUMENT = -1001;
    public final static int USER_ACQUISITION_INVALID_JSON_FORMAT = -1002;
    public final static int USER_ACQUISITION_BAD_RESPONSE = -1008;
    public final static int USER_ACQUISITION_RESPONSE_FAIL = -1009;
    public final static int USER_ACQUISITION_NETWORK_NOT_AVAILABLE = -1007;
    public final static int USER_ACQUISITION_NOT_SUPPORTED = -1005;
    public final static int USER_ACQUISITION_UNKNOWN_ERROR = -2000;

    /**
     * Has no effect beyond a log line.
     */
    @Deprecated
    protected void sendSafariCookieData() {
        logger.i("[UserAcquisition] (deprecated) sendSafariCookieData");
    }

    /**
     * Maps null, "" and the literal string "null" to JSONObject.NULL so the server receives a JSON
     * null; any other string is returned unchanged.
     */
    private static Object checkNull(String value) {
        if (TextUtils.isEmpty(value))
            return JSONObject.NULL;
        else if (TextUtils.equals("null", value))
            return JSONObject.NULL;
        else
            return value;
    }

}
