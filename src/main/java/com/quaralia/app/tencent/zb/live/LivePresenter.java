package com.quaralia.app.tencent.zb.live;

import android.os.AsyncTask;

/**
 * 以异步方式获取链接签名
 */
public class LivePresenter {
    private static String TAG = "GetLinkSignHelper";

    private LiveEventListener callback;
    private LinkSignTask task = null;

    public LivePresenter(LiveEventListener listener) {
        callback = listener;
    }

    /**
     * Signs the link with user id's room roomId; the answer comes to the listener.
     */
    public void getLinkSign(String id, String roomId) {
        task = new LinkSignTask();
        task.helper = this;
        task.execute(id, roomId);
    }

    /**
     * Signs the link on a background thread and delivers the result on the UI thread through
     * onPostExecute.
     */
    class LinkSignTask extends AsyncTask<String, Void, String> {
        LivePresenter helper;
        String id;
        String roomId;

        @Override
        protected String doInBackground(String... params) {
            return sign(params);
        }

        @Override
        protected void onPostExecute(String sig) {
            notifyResult(sig);
        }

        /**
         * params[0] is the user id and params[1] is the room id; fewer than two parameters throws.
         */
        protected String sign(String... params) {
            id = params[0];
            roomId = params[1];
            return LiveRoomClient.getInstance().getLinkSig(id, roomId);
        }

        /**
         * Passes back the user and room ids saved in sign() along with the signature.
         */
        protected void notifyResult(String sig) {
            if (null != helper.callback) {
                helper.callback.onSignResult(id, roomId, sig);
            }
            helper.task = null;

        }
    }
}
