/*
 * Shows a diagnostic screen that lists platform settings and component versions, lets the user
 * copy them, and switches a test tool on or off through the plugin manager. onCreate lays out the
 * page. initView then queries the test tool's state and registers a close callback, and initData
 * fills the two string lists behind the two ListViews. The same lists feed the copy-all button and
 * the long-press copy dialog, so their order matches the rows on screen. Every request to
 * "testtool.provider.operation" reuses the shared map, which is cleared first so that it carries
 * one "method" entry.
 */
package com.quaralia.dl.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.common.ClipboardUtil;
import com.quaralia.core.util.reflect.ReflectUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.SwitchButton;
import com.quaralia.ui.widget.dialog.DialogUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigActivity extends FrmBaseActivity implements AdapterView.OnItemLongClickListener {
    @BindView(R.id.lv_platform)
    ListView lvPlatform;
    @BindView(R.id.lv_plugin)
    ListView lvPlugin;
    @BindView(R.id.tb_debug)
    SwitchButton sb;
    @BindView(R.id.ll_debug)
    LinearLayout llDebug;
    private List<String> pluginInfo;
    private List<String> platformInfo;

    /**
     * Shared request body for all test tool calls. Each caller clears it before putting its own
     * method name, so a value from an earlier call is not carried into the next one.
     */
    Map<String,String> map ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_config_activity);
        setTitle("配置参数");
        initView();
        initData();
    }

    public void initView() {
        // The first right-hand navigation button becomes the copy-all button, which onNbRight
        // handles.
        getNbViewHolder().nbRight[0].setText(getString(R.string.copy));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        lvPlatform.setOnItemLongClickListener(this);
        lvPlugin.setOnItemLongClickListener(this);
        map = new HashMap<>();
        // The state query is sent whether or not the test tool plugin is enabled. Only the debug
        // row's visibility and the close callback registration depend on that check.
        getIsOpenTestTool();
//       testtool是否开启
        if(!AppConfig.getInstance().isPluginEnabled("testtool")){
            llDebug.setVisibility(View.GONE);
        } else {
             setTestToolCallBack();
        }
    }

    private void initData() {
        platformInfo = new ArrayList<>();
        platformInfo.add(String.format("%1s\n%2s", "中间平台接口地址：", getString(R.string.platform_url)));
        platformInfo.add(String.format("%1s\n%2s", "中间平台appkey：", getString(R.string.app_key)));
        platformInfo.add(String.format("%1s\n%2s", "平台类型(1-手机,2-平板,5-通用)：", getString(R.string.platform)));
        // Each entry is a label line and a value line joined by a newline, so one list row shows
        // two lines.
        platformInfo.add(String.format("%1s\n%2s", "业务接口地址(中间平台配置)：", AppConfig.getInstance().getBusinessUrl()));

        pluginInfo = new ArrayList<>();
        pluginInfo.add(String.format("%1s\n版本号：%2s", "工作平台客户端", getString(R.string.wpl_version)));
        pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", "core", "7.5.2.a2-SNAPSHOT"));
        pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", "plugin", "1.0.0a"));
        pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", "ui", "1.0.11.b"));
        // Components come from the plugin map's keys, and each one's version is read by reflection
        // from that component's BuildConfig class. A key without a dot is used whole.
        for (String plugin : PluginManager.getInstance().getPluginMap().keySet()) {
            // The plugin key is cut at the first dot. For example, "contact.provider" gives
            // "contact", which is then used to find com.quaralia.contact.BuildConfig.
            String name = plugin.split("\\.")[0];
            //工作平台为宿主，不需要此信息。
            if ("workplatform".equals(name)) {
                continue;
            }
            pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", name, ReflectUtil.getField("com.quaralia." + name + ".BuildConfig", "VERSION_NAME")));
        }
        // The adapters are given these same list objects, so the positions onItemLongClick
        // receives index straight into them.
        lvPlatform.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, platformInfo));
        lvPlugin.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, pluginInfo));
    }

    @OnClick
    public void setDebug(){

        // The request follows the switch's state before any change. An unchecked switch asks to
        // open the tool, and a checked one asks to close it.
        if(!sb.isChecked()){
            map.clear();
            map.put("method","openTestTool");
        }else{
            map.clear();
            map.put("method","closeTestTool");
        }
        PluginManager.getInstance().invoke(ConfigActivity.this, "testtool.provider.operation", map,
                new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // Only an "isOpen" value of 1 updates the switch, to checked. Any other
                        // value leaves the switch as it is.
                        int isOpen = response.get("isOpen").getAsInt();
                        if(isOpen == 1){
                            sb.setChecked(true);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {

                    }
                });
    }

    @Override
    public void onNbRight(View view, int i) {
        super.onNbRight(view, i);
        // Builds one text from both lists, with each entry followed by a newline. Platform entries
        // come first, then component entries, matching the order on screen.
        String info = "";
        for (String s : platformInfo) {
            info += s + "\n";
        }
        for (String s : pluginInfo) {
            info += s + "\n";
        }
        ClipboardUtil.copy(getContext(), info);
        toast(getString(R.string.copy_success));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        if (adapterView == lvPlatform) {
            DialogUtil.showConfirmDialog(getContext(), platformInfo.get(position), "", true, getString(R.string.copy), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardUtil.copy(getContext(), platformInfo.get(position));
                    toast(getString(R.string.copy_success));
                }
            }, null);
        } else if (adapterView == lvPlugin) {
            DialogUtil.showConfirmDialog(getContext(), pluginInfo.get(position), "", true, getString(R.string.copy), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardUtil.copy(getContext(), pluginInfo.get(position));
                    toast(getString(R.string.copy_success));
                }
            }, null);
        }
        // Returning false reports the long press as not consumed.
        return false;
    }

    private void setTestToolCallBack(){

        map.clear();
        map.put("method","setCloseCallBack");
        PluginManager.getInstance().invoke(ConfigActivity.this, "testtool.provider.operation", map,
                new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                       // Any response to the close callback unchecks the switch, whatever the
                       // response contains.
                       sb.setChecked(false);
                    }

                    @Override
                    public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {

                    }
                });
    }

    private void getIsOpenTestTool(){

        map.clear();
        map.put("method","getIsOpenTestTool");
        PluginManager.getInstance().invoke(ConfigActivity.this, "testtool.provider.operation", map,
                new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {
                        // A value of 1 checks the switch and any other value unchecks it, so the
                        // switch mirrors the tool state reported when the page opens.
                        int isOpenTestTool = response.get("isOpenTestTool").getAsInt();
                        if(isOpenTestTool == 1){
                             sb.setChecked(true);
                        }else{
                            sb.setChecked(false);
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, @Nullable String errorMsg, @Nullable JsonObject response) {

                    }
                });
    }



    /**
     * Starts the screen with no extras.
     */
    public static void go(Context ctx) {
        Intent intent = new Intent(ctx, ConfigActivity.class);
        ctx.startActivity(intent);
    }
}
