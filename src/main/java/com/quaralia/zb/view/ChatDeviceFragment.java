/*
 * Fragment with the navigation bar hidden. Its computer entry opens a chat page through
 * PluginManager, addressed with the current user's own sequence id, the display name and user type
 * 7. The layout is set in onActivityCreated before initView hides the bar. A successful call is
 * ignored; a failure only shows a toast with the error message.
 */
package com.quaralia.zb.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ChatDeviceFragment extends BaseFragment {
    public static ChatDeviceFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("pageStyle", -1);
        ChatDeviceFragment fragment = new ChatDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatdevice_fragment);
        initView();
    }

    public void initView() {
        pageControl.getNbBar().hide();
    }

    @OnClick
    public void clickComputer() {
        Map<String, String> args = new HashMap<>();
        args.put("method", "goChatting");
        // The chat target is the logged-in user's own record, read from the stored user info each
        // time the entry is clicked.
        args.put("sequenceid", AppConfig.getInstance().getUserInfo().optString("sequenceid"));
        args.put("name", AppConfig.getInstance().getUserInfo().optString("displayname"));
        args.put("usertype", "7");
        PluginManager.getInstance().invoke(getContext(), "qim.provider.openNewPage", args, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject error) {
                // Only failures give feedback, as a toast of the error message.
                toast(errorMsg);
            }
        });
    }

}
