package com.quaralia.ejs.jsbridge;

import android.text.TextUtils;

import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ejs.view.webview.EJSWebView;

import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * JS to native bridge. {@link #register} keeps namespace -> the public static methods
 * {@code (EJSHost, WebView, JSONObject, Callback)} of a bridge class; {@link #callJava} takes a
 * prompt message {@code EpointJSBridge://namespace:port/method?{json params}} and invokes the
 * method, which answers the page through a {@link Callback} on that port.
 */
public class JSBridge {
    public static final String SCHEME = "EpointJSBridge://";

    /**
     * Static, so it is shared by every bridge. Registering a name again replaces its whole method
     * table.
     */
    private static final Map<String, Map<String, Method>> registry = new HashMap<>();

    public static void register(String name, Class<?> clazz) {
        Map<String, Method> methods = new HashMap<>();
        for (Method method : clazz.getDeclaredMethods()) {
            int modifiers = method.getModifiers();
            Class<?>[] types = method.getParameterTypes();
            // The second parameter may be EJSWebView or any supertype of it, such as WebView. The
            // others must match exactly. Of overloads with one name, only one is kept.
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && types.length == 4
                    && types[0] == EJSHost.class && types[1].isAssignableFrom(EJSWebView.class)
                    && types[2] == JSONObject.class && types[3] == Callback.class) {
                methods.put(method.getName(), method);
            }
        }
        registry.put(name, methods);
    }

    /**
     * Dispatches one bridge message of the page shown by host; returns the text for the JS prompt.
     */
    public String callJava(EJSHost host, String message) {
        if (message == null || !message.startsWith(SCHEME)) {
            return "";
        }
        String rest = message.substring(SCHEME.length());
        int query = rest.indexOf('?');
        String params = query < 0 ? "" : rest.substring(query + 1);
        String address = query < 0 ? rest : rest.substring(0, query);
        int slash = address.indexOf('/');
        String methodName = slash < 0 ? "" : address.substring(slash + 1);
        String namePort = slash < 0 ? address : address.substring(0, slash);
        int colon = namePort.indexOf(':');
        String name = colon < 0 ? namePort : namePort.substring(0, colon);
        String port = colon < 0 ? "" : namePort.substring(colon + 1);

        Callback callback = new Callback(port, host.getEjsWebView());
        Map<String, Method> methods = registry.get(name);
        Method method = methods == null ? null : methods.get(methodName);
        if (method == null) {
            callback.applyFail("not found: " + name + "." + methodName);
            return "";
        }
        try {
            // Empty params become {}. Malformed JSON is caught below and reported as a failure.
            JSONObject param = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
            method.invoke(null, host, host.getEjsWebView(), param, callback);
        } catch (InvocationTargetException e) {
            // Unwraps the method's own exception, so the page sees its message. A null message is
            // sent as "null".
            e.getCause().printStackTrace();
            callback.applyFail(String.valueOf(e.getCause().getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail(String.valueOf(e.getMessage()));
        }
        // The prompt always gets ""; answers go to the page asynchronously through the callback.
        return "";
    }
}
