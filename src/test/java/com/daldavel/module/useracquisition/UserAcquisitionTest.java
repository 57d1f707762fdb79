/*
 * Checks UserAcquisition.requestUAData against a local HTTPS gateway started by GameServers. The
 * listener is called once on the main looper with a UAResult and, on success, the gateway's echo
 * of the fields that were sent. Success, a refusal by the gateway, a non-JSON answer and an
 * unreachable staging gateway are each traced to their result code. The server state is set back
 * to LIVE after each test, so the state held by the ModuleManager singleton does not carry over
 * into the next test.
 */
package com.daldavel.module.useracquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.daldavel.feature.GameActivity;
import com.daldavel.module.manager.ModuleManager;
import com.daldavel.stubs.GameServers;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAcquisitionTest {

    private Activity activity;

    @Before
    public void setUp() {
        // GameServers is started before each test's activity. The second test calls start again to
        // get the running server so it can add a handler.
        GameServers.start();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // A STAGING state left by one test would otherwise send the next test's requests to the
        // staging gateway.
        ModuleManager.getInstance().setServerState(ModuleManager.ServerState.LIVE);
    }

    /** Requests, runs the main looper until the listener is called, and returns its calls. */
    private List<Object[]> request(String vid, String uid, String did, String language) throws Exception {
        List<Object[]> calls = new ArrayList<>();
        UserAcquisition.getInstance(activity).requestUAData(vid, uid, did, "w1", language, (result, data) -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            calls.add(new Object[] {result, data});
        });
        // Polls up to 1000 times at 10 ms, about ten seconds in all. The answer arrives on another
        // thread and is posted to the main looper, which only runs when it is idled here.
        for (int i = 0; i < 1000 && calls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An extra wait and idle would catch a second call, so the size check proves the listener
        // fires exactly once.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        return calls;
    }

    @Test
    public void requestReachesGatewayAndReportsOnMainThread() throws Exception {
        Object[] call = request("v1", "u1", "d1", "").get(0);
        assertEquals("UAResult(code: 0, message: success)", call[0].toString());
        JSONObject echo = new JSONObject(call[1].toString());
        assertEquals(0, echo.getInt("result_code"));
        assertEquals("com.daldavel.feature", echo.getString("appid"));
        assertEquals("v1", echo.getString("vid"));
        assertEquals("u1", echo.getString("uid"));
        assertEquals("d1", echo.getString("did"));
        assertEquals("w1", echo.getString("world"));
        // The device's language, en, is sent when the game passes an empty one.
        assertEquals("en", echo.getString("language"));
        assertEquals("US", echo.getString("country"));
        assertEquals(Build.MODEL, echo.getString("device"));
        assertEquals("1.0", echo.getString("app_version"));
        assertEquals(Build.VERSION.RELEASE, echo.getString("os_version"));
        assertEquals(UserAcquisition.getVersion(), echo.getString("lib_version"));

        // The game's language replaces the device's; "" and "null" go as JSON null.
        echo = new JSONObject(request("null", "", "d1", "ko").get(0)[1].toString());
        assertEquals("ko", echo.getString("language"));
        // Using has together with isNull tells a JSON null apart from a key that is missing.
        assertTrue(echo.has("vid") && echo.isNull("vid"));
        assertTrue(echo.has("uid") && echo.isNull("uid"));
    }

    @Test
    public void failuresReportTheirResultWithoutData() throws Exception {
        // The gateway refuses a request without did: RESPONSE_FAIL with its message.
        Object[] call = request("v1", "u1", "", "").get(0);
        // Code -1009 carries the gateway's own message, and no data is passed on failure.
        assertEquals("UAResult(code: -1009, message: did is required)", call[0].toString());
        assertNull(call[1]);

        // An answer that is not JSON: RESULT_FAIL. A null listener sends nothing.
        HttpsServer server = GameServers.start();
        AtomicInteger received = new AtomicInteger();
        // This handler takes over the user path and counts the requests that reach it.
        server.createContext("/api/ua/user", exchange -> {
            received.incrementAndGet();
            byte[] page = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        try {
            UserAcquisition.getInstance(activity).requestUAData("v1", "u1", "d1", "w1", "", null);
            // The pause gives any request from the null-listener call time to arrive before the
            // counted request is made.
            Thread.sleep(300);
            call = request("v1", "u1", "d1", "").get(0);
            // The message text depends on the parse error, so only the code prefix is checked; the
            // assertion message shows the full result if the check fails.
            assertTrue(call[0].toString(), call[0].toString().startsWith("UAResult(code: -1000, "));
            assertNull(call[1]);
            // Exactly one request arrived in all: the one made by request.
            assertEquals(1, received.get());
        } finally {
            // Removing the handler in finally ensures the override does not outlast this block,
            // even when an assertion fails.
            server.removeContext("/api/ua/user");
        }

        // The staging gateway does not resolve: the network's failure, not success.
        ModuleManager.getInstance().setServerState(ModuleManager.ServerState.STAGING);
        call = request("v1", "u1", "d1", "").get(0);
        assertFalse(((UAResult) call[0]).isSuccess());
        // Code -1007 comes with a message taken from the network error, so only the prefix is
        // compared.
        assertTrue(call[0].toString(), call[0].toString().startsWith("UAResult(code: -1007, "));
        assertNull(call[1]);
    }
}
