package com.quaralia.ejs.control;

import com.quaralia.ejs.jsbridge.Callback;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Native to JS events of one page. The page registers an event by leaving the port of its bridge
 * call under the event name in the shared map (EJSPageController.putPageParam); firing the event
 * answers that port with the event data. Each onXxx method fires the event "OnXxx"; a page result
 * is keyed by its request code.
 */
public class JSEventDispatcher {
    private final WebView webView;
    /**
     * The same map the page registers into; only the reference is kept, so ports added after
     * construction are seen. Keys are event names or request codes.
     */
    private final HashMap<String, String> ports;

    public JSEventDispatcher(WebView webView, HashMap<String, String> ports) {
        this.webView = webView;
        this.ports = ports;
    }

    public boolean hasEvent(String name) {
        return ports.containsKey(name);
    }

    /**
     * An event with no registered port is dropped silently. The port is not removed after firing,
     * so every later event of that name answers it again.
     */
    private void fire(String name, Object data) {
        String port = ports.get(name);
        if (port != null) {
            new Callback(port, webView).applySuccess(data);
        }
    }

    /**
     * Wraps a nav-bar id as the payload, e.g. id 2 gives {"which": 2}.
     */
    private static Map<String, Object> which(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("which", id);
        return params;
    }

    public void onPageResume() {
        fire("OnPageResume", null);
    }

    public void onPagePause() {
        fire("OnPagePause", null);
    }

    public void onSwipeRefresh() {
        fire("OnSwipeRefresh", null);
    }

    public void onNetChanged(Map<String, Object> params) {
        fire("OnNetChanged", params);
    }

    public void onClickBack() {
        fire("OnClickBack", null);
    }

    public void onClickNbBack() {
        fire("OnClickNbBack", null);
    }

    public void onClickNbLeft() {
        fire("OnClickNbLeft", null);
    }

    public void onClickNbRight(int id) {
        fire("OnClickNbRight", which(id));
    }

    public void onClickCardNbRight(int id) {
        fire("OnClickCardNbRight", which(id));
    }

    public void onClickNbTitle(int id) {
        fire("OnClickNbTitle", which(id));
    }

    public void onSearch(Map<String, Object> params) {
        fire("OnSearch", params);
    }

    public void onScanCode(Map<String, Object> params) {
        fire("OnScanCode", params);
    }

    public void onChoosePic(Map<String, Object> params) {
        fire("OnChoosePic", params);
    }

    public void onChooseFile(Map<String, Object> params) {
        fire("OnChooseFile", params);
    }

    /**
     * Request code 12 answers the port stored under "12". Numeric keys cannot clash with the
     * "On..." event names.
     */
    public void onPageResult(int requestCode, Map<String, Object> params) {
        fire(String.valueOf(requestCode), params);
    }

    public void onPermissionResult(Map<String, Object> params) {
        fire("OnPermissionResult", params);
    }

    public void onSegSelected(Map<String, Object> params) {
        fire("OnSegSelected", params);
    }

    public void onMqttMessage(Map<String, Object> params) {
        fire("OnMqttMessage", params);
    }
}
