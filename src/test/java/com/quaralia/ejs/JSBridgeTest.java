package com.quaralia.ejs;

import static org.junit.Assert.assertEquals;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.core.config.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every page call rests on: dispatch, parameters, answers. */
@RunWith(RobolectricTestRunner.class)
public class JSBridgeTest {
    private H5Page page;

    @Before
    public void openAPage() {
        AppTestSupport.server();
        page = H5Page.of(H5Page.loader("www/todo.html").fragment);
    }

    @Test
    public void unknownNamespaceOrMethodIsAnsweredWithAFailure() throws Exception {
        JSONObject answer = page.answer(page.call("nosuchapi", "getZTBToken", "{}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("not found: nosuchapi.getZTBToken", answer.getString("msg"));
        answer = page.answer(page.call("ztbejsapi", "noSuchMethod", "{}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("not found: ztbejsapi.noSuchMethod", answer.getString("msg"));
    }

    @Test
    public void parametersReachTheMethodAndItsResultTheCallingPort() throws Exception {
        String set = page.call("storage", "setItem", "{\"key\":\"draft\",\"value\":\"标书草稿\"}");
        assertEquals(1, page.answer(set).getInt("code"));
        assertEquals("标书草稿", AppConfig.getConfigValue("ejs_draft"));
        String get = page.call("storage", "getItem", "{\"key\":\"draft\"}");
        JSONObject answer = page.answer(get);
        assertEquals(1, answer.getInt("code"));
        assertEquals("标书草稿", answer.getJSONObject("result").getString("value"));
    }

    @Test
    public void aMethodThatThrowsIsAnsweredWithItsMessage() throws Exception {
        JSONObject answer = page.answer(page.call("ztbejsapi", "setCardHeigh", "{\"height\":\"tall\"}"));
        assertEquals(0, answer.getInt("code"));
        assertEquals("For input string: \"tall\"", answer.getString("msg"));
    }

    @Test
    public void aLongMessageIsPutTogetherFromTheStoredParts() throws Exception {
        page.call("storage", "setItem", "{\"key\":\"p1\",\"value\":\"EpointJSBridge://storage:9/getItem?\"}");
        page.call("storage", "setItem", "{\"key\":\"p2\",\"value\":\"{\\\"key\\\":\\\"p1\\\"}\"}");
        page.callRaw("EpointJSBridge://veryLongString?{\"storageKey\":[\"p1\",\"p2\"]}");
        JSONObject answer = page.answer("9");
        assertEquals("EpointJSBridge://storage:9/getItem?", answer.getJSONObject("result").getString("value"));
    }
}
