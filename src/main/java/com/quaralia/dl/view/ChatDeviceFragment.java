/*
 * Shows a fragment without a nav bar whose single entry asks the qim provider to open a chat page.
 * The request uses the current user's own sequence id and display name from the shared user info.
 * Only a failure gives visible feedback, as a toast.
 */
package com.quaralia.dl.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.CommonInfo;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class ChatDeviceFragment extends BaseFragment {

    public static ChatDeviceFragment newInstance() {
        ChatDeviceFragment toolFragment = new ChatDeviceFragment();
        Bundle args = new Bundle();
        // Passes a page style of -1 to the base fragment through the arguments, as
        // ChatGroupFragment does.
        args.putInt("pageStyle", -1);
        toolFragment.setArguments(args);
        return toolFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLayout(R.layout.wpl_chatdevice_fragment);

        initView();
    }

    public void initView() {
        // The nav bar is hidden because this fragment sits inside a host screen.
        pageControl.hideNavBar();
    }

    @OnClick
    public void clickComputer() {
        Map<String, String> param = new HashMap<>();
        param.put("method", "goChatting");
        param.put("sequenceid", CommonInfo.getInstance().getUserInfo().optString("sequenceid"));
        param.put("name", CommonInfo.getInstance().getUserInfo().optString("displayname"));
        // The user type is always sent as the fixed string "7".
        param.put("usertype", "7");
        PluginManager.getInstance().invoke(getContext(), "qim.provider.openNewPage", param, new ResponseCallback2<JsonObject>() {

            @Override
            public void onResponse(JsonObject response) {
            }

            // Only failures are reported; a successful open needs no follow-up here.
            @Override
            public void onFailure(int errorCode, @Nullable String errorMsg, @Nullable JsonObject errorData) {
                toast(errorMsg);
            }
        });
    }
}
