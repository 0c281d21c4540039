/*
 * Exercises SimpleRequest against the local test server and checks which ResponseCallback2 method
 * each kind of reply reaches. A success envelope goes to onResponse, while an error envelope, an
 * HTTP error status or a body that is not JSON goes to onFailure. The run helper wraps a Retrofit
 * call in a SimpleRequest, starts it, and polls until the Result has recorded the callback, so
 * each assertion compares a single string. Other tests cover which ApiServiceFactory service adds
 * the token, the one-time token refresh, and dropping an answer meant for a destroyed activity.
 */
package com.quaralia.core.net;

import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.app.AppTestSupport;
import com.quaralia.core.net.client.ApiServiceFactory;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.zb.model.InitModel;
import com.quaralia.zb.model.LoginModel;
import com.quaralia.zb.restapi.EmpApiCall;
import com.quaralia.zb.restapi.IEmpApi;
import com.quaralia.zb.restapi.MobileshieldApiCall;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class SimpleRequestTest {

    /**
     * Requests sent through run use the application context, so no activity lifecycle can cancel
     * them; the last test passes activities instead.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** What reached the callback: "ok <data>" or "fail <code> <msg> <body>". */
    private static class Result implements ResponseCallback2<JsonObject> {
        /**
         * Stays null until one of the callbacks fires, so a non-null value is the only signal the
         * polling in run and in the tests waits for.
         */
        String seen;

        @Override
        public void onResponse(JsonObject response) {
            seen = "ok " + response;
        }

        @Override
        public void onFailure(int errorCode, String errorMsg, JsonObject errorData) {
            seen = "fail " + errorCode + " " + errorMsg + " " + errorData;
        }
    }

    /**
     * Polls seen rather than reading it right after call(), because the answer arrives only after
     * call() has returned.
     */
    private Result run(retrofit2.Call<okhttp3.ResponseBody> call) throws Exception {
        final Result result = new Result();
        new SimpleRequest<JsonObject>(context, call, result).call();
        waitUntil("answer", () -> result.seen != null);
        return result;
    }

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void theEnvelopeDecidesBetweenResponseAndFailure() throws Exception {
        // Only the start of the data is compared, because the rest of the config body depends on
        // what the server holds.
        assertTrue(run(EmpApiCall.getAppConfig()).seen.startsWith("ok {\"commonparams\":"));
        assertEquals("ok {}", run(EmpApiCall.feedback("建议")).seen);
        // The envelope's code 0 and msg become errorCode and errorMsg, and the whole envelope is
        // passed as errorData, which is the JSON at the end of the string.
        assertEquals("fail 0 反馈内容不能为空 {\"code\":0,\"msg\":\"反馈内容不能为空\",\"data\":{}}",
                run(EmpApiCall.feedback("")).seen);
        // An HTTP error with no envelope reports the status code and reason phrase, and errorData
        // is null.
        assertEquals("fail 404 Not Found null", run(EmpApiCall.logout("1")).seen);

        // A 200 answer that is not JSON.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        try {
            // Points the shield interface URL at the HTML server, so the MobileshieldApiCall
            // request receives a 200 reply it cannot parse, reported as code -1.
            com.quaralia.core.config.AppConfig.setConfigValue("shield-interface-url",
                    "http://127.0.0.1:" + html.getAddress().getPort() + "/");
            assertTrue(run(MobileshieldApiCall.getUserInfo(new JsonObject())).seen.startsWith("fail -1 "));
        } finally {
            html.stop(0);
        }
    }

    @Test
    public void onlyTheSecureServiceSendsTheToken() throws Exception {
        ApiServiceFactory factory = new ApiServiceFactory();
        String base = AppConfig.getInstance().getPlatformUrl().replaceAll("/$", "") + "/";
        IEmpApi plain = factory.createService(base, IEmpApi.class);
        // The service built without the secure client sends no Authorization header, so the server
        // answers 401.
        assertEquals("fail 401 Unauthorized null", run(plain.getAppParams("{}")).seen);
        IEmpApi secure = factory.createSecureService(base, IEmpApi.class);
        assertTrue(run(secure.getAppParams("{}")).seen.startsWith("ok {\"commonparams\":"));
    }

    @Test
    public void anExpiredTokenIsRefreshedOnceUnlessAutoRefreshIsOff() throws Exception {
        // Sets a token the server rejects, so the calls below start with a 401.
        AppConfig.getInstance().setToken("expired");
        Result result = new Result();
        new LoginModel().checkEMP(context, "zhangsan", "", "", result);
        waitUntil("check user answer", () -> result.seen != null);
        assertEquals("fail 401 Unauthorized null", result.seen);
        // The check-user path does not refresh the token: the 401 is reported and the token stays
        // unchanged.
        assertEquals("expired", AppConfig.getInstance().getToken());

        // The app config request refreshes through the sso plugin and is sent again.
        Result config = new Result();
        new InitModel().requestAppConfig(context, config);
        waitUntil("app config answer", () -> config.seen != null);
        // "ok null" means the refreshed and resent request succeeded with null data.
        assertEquals("ok null", config.seen);
        assertNotEquals("expired", AppConfig.getInstance().getToken());

        // A refresh the server refuses gives the first failure.
        AppConfig.getInstance().setToken("expired");
        // With this refresh token the refresh itself is refused, so the first 401 is the failure
        // passed to the callback.
        com.quaralia.core.config.AppConfig.setConfigValue("sso_refresh_token", "revoked");
        assertEquals("fail 401 Unauthorized null", run(EmpApiCall.getAppConfig()).seen);
    }

    @Test
    public void aPageDestroyedBeforeItsAnswerGetsNone() throws Exception {
        // setup() drives the activity through to resumed, so the request starts on a live page.
        ActivityController<Activity> closing = Robolectric.buildActivity(Activity.class).setup();
        Result closed = new Result();
        new SimpleRequest<JsonObject>(closing.get(), EmpApiCall.feedback("建议"), closed).call();
        closing.pause().stop().destroy();
        Result open = new Result();
        new SimpleRequest<JsonObject>(Robolectric.buildActivity(Activity.class).setup().get(),
                EmpApiCall.feedback("建议"), open).call();
        waitUntil("the open page's answer", () -> open.seen != null);
        // Gives any late answer for the destroyed page time to arrive, so the null check on
        // closed.seen shows the answer was dropped and not merely still pending.
        Thread.sleep(300);
        waitUntil("the looper", () -> true);
        assertEquals("ok {}", open.seen);
        // The request tied to the destroyed activity never reached either callback, while the same
        // request on an open activity did.
        assertNull(closed.seen);
    }
}
