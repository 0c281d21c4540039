/*
 * Shows a configuration screen with two lists, one of platform settings and one of component
 * versions, and a switch for a test tool plugin. A long press copies one entry, and the right
 * navigation button copies everything. onCreate sets the layout and then calls initView, which
 * asks for the test tool's state and, if the testtool plugin is enabled, registers a close
 * callback. It then calls initData, which fills both lists. Every plugin call shares the map
 * field, clearing and refilling it before invoking "testtool.provider.operation". The switch sb
 * shows whatever state the responses report.
 */
package com.quaralia.zb.view;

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
    /**
     * These hold the exact strings shown in the two lists, so a list position indexes straight
     * into them when copying.
     */
    private List<String> platformInfo;
    private List<String> pluginInfo;
    @BindView(R.id.tb_debug)
    SwitchButton sb;
    @BindView(R.id.ll_debug)
    LinearLayout llDebug;
    /**
     * A single request map is reused for every plugin call, which is why each caller clears it
     * before putting its "method" entry.
     */
    Map<String, String> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView and initData touch the bound list and switch fields.
        setLayout(R.layout.wpl_config_activity);
        setTitle("配置参数");
        initView();
        initData();
    }

    public void initView() {
        // The first right-hand navigation button becomes the copy-all action handled in onNbRight.
        getNbViewHolder().nbRight[0].setText(getString(R.string.copy));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);

        lvPlatform.setOnItemLongClickListener(this);
        lvPlugin.setOnItemLongClickListener(this);
        map = new HashMap<String, String>();
        //是否开启测试工具
        getIsOpenTestTool();
        //没有开启
        if (!AppConfig.getInstance().isPluginEnabled("testtool")) {
            llDebug.setVisibility(View.GONE);
        }
        //开启
        else {
            // The close callback is registered only when the plugin is enabled, so that closing
            // the tool elsewhere unchecks sb.
            setTestToolCallBack();
        }
    }

    private void initData() {

        platformInfo = new ArrayList<>();
        // Each entry is a label and a value on two lines. "%1s" only sets a minimum width of 1, so
        // it never shortens the text and acts like "%s".
        platformInfo.add(String.format("%1s\n%2s", "中间平台接口地址：", getString(R.string.platform_url)));
        platformInfo.add(String.format("%1s\n%2s", "中间平台appkey：", getString(R.string.app_key)));
        platformInfo.add(String.format("%1s\n%2s", "平台类型(1-手机,2-平板,5-通用)：", getString(R.string.platform)));
        platformInfo.add(String.format("%1s\n%2s", "业务接口地址(中间平台配置)：", AppConfig.getInstance().getBusinessUrl()));

        pluginInfo = new ArrayList<>();
        pluginInfo.add(String.format("%1s\n版本号：%2s", "工作平台客户端", getString(R.string.wpl_version) + "(20180925)"));
        pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", "core", "7.5.2.a2-SNAPSHOT"));
        pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", "plugin", "1.0.0a"));
        pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", "ui", "1.0.11.b"));
        // Each plugin key is cut at its first dot. For example, "contact.provider" gives
        // "contact", whose version is read by reflection from
        // com.quaralia.contact.BuildConfig.VERSION_NAME. A key without a dot is used whole. The
        // "workplatform" entry is skipped.
        for (String key : PluginManager.getInstance().getPluginMap().keySet()) {
            String pluginEntry = key.split("\\.")[0];
            if ("workplatform".equals(pluginEntry)) {
                continue;
            }
            pluginInfo.add(String.format("组件名：%1s\n版本号：%2s", pluginEntry, ReflectUtil.getField("com.quaralia." + pluginEntry + ".BuildConfig", "VERSION_NAME")));
        }
        // Each adapter wraps its backing list directly, and the long-click handler depends on
        // that.
        lvPlatform.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, platformInfo));
        lvPlugin.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, pluginInfo));

    }


    @OnClick(R.id.btn_debug)
    public void setDebug() {
        // The request is the opposite of the switch's current state: an unchecked switch sends
        // openTestTool and a checked one sends closeTestTool.
        if (!sb.isChecked()) {
            map.clear();
            map.put("method", "openTestTool");
        } else {
            map.clear();
            map.put("method", "closeTestTool");
        }
        PluginManager.getInstance().invoke(this, "testtool.provider.operation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject res) {
                // Only an isOpen of 1 changes the switch, and then only to checked. Other values
                // leave it as it is, and failures are ignored.
                if (res.get("isOpen").getAsInt() == 1) {
                    sb.setChecked(true);
                }
            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject res) {

            }
        });
    }

    @Override
    public void onNbRight(View v, int pos) {
        super.onNbRight(v, pos);
        // Builds the clipboard text from every platform entry followed by every plugin entry, each
        // ending in a newline.
        String info = "";
        for (String temp : platformInfo) {
            info += temp + "\n";
        }
        for (String temp : pluginInfo) {
            info += temp + "\n";
        }

        ClipboardUtil.copy(getContext(), info);
        toast(getString(R.string.copy_success));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The source list is compared by reference to choose which backing list the position
        // indexes. The confirm button copies only that one entry.
        if (parent == lvPlatform) {
            DialogUtil.showConfirmDialog(getContext(), platformInfo.get(position), "", true, getString(R.string.copy),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            ClipboardUtil.copy(getContext(), platformInfo.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        } else if (parent == lvPlugin) {
            DialogUtil.showConfirmDialog(getContext(), pluginInfo.get(position), "", true, getString(R.string.copy),
                    getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            ClipboardUtil.copy(getContext(), pluginInfo.get(position));
                            toast(getString(R.string.copy_success));
                        }
                    }, null);
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    /**
     * Starts the screen with no extras.
     */
    public static void go(Context context) {
        context.startActivity(new Intent(context, ConfigActivity.class));
    }

    /**
     * 设置testTool的关闭测试工具时的回调
     */
    private void setTestToolCallBack() {

        // Asks the test tool to report when it is closed. Any response to this unchecks the
        // switch, and a failure changes nothing.
        map.clear();
        map.put("method", "setCloseCallBack");
        PluginManager.getInstance().invoke(this, "testtool.provider.operation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject res) {
                sb.setChecked(false);
            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject res) {
            }
        });
    }

    private void getIsOpenTestTool() {

        map.clear();
        map.put("method", "getIsOpenTestTool");
        PluginManager.getInstance().invoke(this, "testtool.provider.operation", map, new ResponseCallback2<JsonObject>() {
            @Override
            public void onResponse(JsonObject res) {
                // A value of 1 checks the switch and any other value unchecks it. A failure leaves
                // the switch unchanged.
                int isOpen = res.get("isOpenTestTool").getAsInt();
                if (isOpen == 1) {
                    sb.setChecked(true);
                } else {
                    sb.setChecked(false);
                }

            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable JsonObject res) {

            }
        });

    }

}
