/*
 * Declares the SDK's server calls. querySync and fetchSync return a NetResultVo directly, while
 * the sendAsync, requestAsync, queryAsync and submitAsync variants report through a
 * NetResultCallBack. The many sendAsync overloads differ only by parameter order, count and the
 * Enterprise or User argument, so the compiler picks one purely by argument types. setContext lets
 * ServiceLocatorImpl rebind a cached instance to a newer Context.
 */
package com.renlelio.mkey.sof.cert.device;

import android.content.Context;

import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

public interface ServerApi
{

    NetResultVo querySync(String businessNo, String applicationNo, String containerName, String signData, String userName);

    /**
     * Overloads querySync by arity alone, six Strings here against five and seven in the
     * neighbours, so swapping two String arguments compiles silently.
     */
    NetResultVo querySync(String keyId, String appId, String certificate, String t1, String pinHash, String thresholdNo);

    NetResultVo querySync(String containerName, String appId, String sessionId, String s1, String h, String pinHash, String thresholdNo);

    /**
     * Starts with long then int, while the next overload starts with long then String and takes an
     * extra String; the order of seq, index and appName differs between them.
     */
    void sendAsync(long seq, int index, String appName, String net, String url, String sign, String params, NetResultCallBack callBack);

    void sendAsync(long seq, String appName, int index, String net, String url, String sign, String params, String extra, NetResultCallBack callBack);

    /**
     * This overload and the next differ only in Enterprise versus User, so passing an untyped null
     * there is an ambiguous call that does not compile.
     */
    void sendAsync(long seq, String appName, String net, String url, Enterprise ent, String sign, String params, String extra, NetResultCallBack callBack);

    void sendAsync(long seq, String appName, String net, String url, User user, String sign, String params, String extra, NetResultCallBack callBack);

    /**
     * Called by ServiceLocatorImpl.getServerApi on every call after the first, with the Context
     * last given to init.
     */
    void setContext(Context context);

    void sendAsync(Enterprise ent, String appName, int index, String net, String url, String sign, String algType, int type, NetResultCallBack callBack);

    void sendAsync(Enterprise ent, String appName, String net, String extra, int index, String sign, String url, String params, String certId, int type, String id, NetResultCallBack callBack);

    void sendAsync(User user, String appName, int index, int type, String net, String extra, String sign, String url, String params, int flag, String id, NetResultCallBack callBack);

    void sendAsync(User user, String appName, int index, String net, String extra, String sign, String url, int type, NetResultCallBack callBack);

    void sendAsync(String appName, int index, int type, String net, String sign, String url, String params, NetResultCallBack callBack);

    void sendAsync(String appName, String net, int index, int type, NetResultCallBack callBack);

    void sendAsync(String appName, String url, NetResultCallBack callBack);

    void sendAsync(String appName, String net, String url, long seq, String sign, String params, int index, NetResultCallBack callBack);

    void sendAsync(String appName, String net, String url, NetResultCallBack callBack);

    void sendAsync(String appName, String net, String sign, String url, Enterprise ent, String algType, String certId, String paramType, String extra, NetResultCallBack callBack);

    void sendAsync(String appName, String net, String sign, String url, User user, String algType, String certId, String paramType, String extra, NetResultCallBack callBack);

    /**
     * Has the same parameter types as requestAsync(appName, net, sign, url, callBack); only the
     * method name separates them.
     */
    void sendAsync(String appName, String net, String sign, String url, NetResultCallBack callBack);

    void sendAsync(String appName, String net, String sign, String url, String algType, long seq, NetResultCallBack callBack);

    void sendAsync(String appName, String net, String sign, String url, String algType, NetResultCallBack callBack);

    NetResultVo fetchSync(String containerName, String appId, String mKeyId, String newPinHash, String oldPinHash, String thresholdNo);

    void requestAsync(String userName, String appId, String userPassword, NetResultCallBack callBack);

    void requestAsync(String appName, String net, String sign, String url, NetResultCallBack callBack);

    void queryAsync(String userName, String deviceId, String applicationNo, NetResultCallBack callBack);

    void submitAsync(String appName, String net, String url, NetResultCallBack callBack);

}
