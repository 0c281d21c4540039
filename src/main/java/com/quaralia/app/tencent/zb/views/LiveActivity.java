/*
 * Runs a live audio/video room screen. onCreate checks runtime permissions, fills the shared
 * LiveSession and LiveConfig from the launching intent's "userid" and "roomid" extras, and lays
 * out the AVRootView. It then asks LiveController to start, or defers that start until the
 * permission result arrives when a request was made. LiveController reports back through the
 * LiveEventListener and LiveStateListener callbacks, many of which are empty here. A link request
 * goes through a confirm dialog, then LivePresenter fetches a sign whose result drives
 * LiveController.linkRoom. The two mic buttons call promoteToVideo or downToNorMember, and
 * onDestroy zeroes the session counters before releasing the controller.
 */
package com.quaralia.app.tencent.zb.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.tencent.zb.live.LiveConfig;
import com.quaralia.app.tencent.zb.live.LiveController;
import com.quaralia.app.tencent.zb.live.LiveEvent;
import com.quaralia.app.tencent.zb.live.LiveEventListener;
import com.quaralia.app.tencent.zb.live.LivePresenter;
import com.quaralia.app.tencent.zb.live.LiveRoomClient;
import com.quaralia.app.tencent.zb.live.LiveSession;
import com.quaralia.app.tencent.zb.live.LiveStateListener;
import com.quaralia.app.tencent.zb.live.MemberID;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends Activity implements LiveEventListener, LiveStateListener {

    /**
     * Request code shared by requestPermissions and the match in onRequestPermissionsResult.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;
    private AVRootView mRootView;
    private LiveController mLiveHelper;
    private LiveRoomClient mLoginHelper;
    private String backGroundId;
    /**
     * bInAvRoom and bDelayQuit are set true once onEnterResult runs.
     */
    private boolean bInAvRoom = false;
    private boolean bSlideUp = false;
    private boolean bDelayQuit = false;
    /**
     * True while a permission request is pending. checkPermission sets it in onCreate before the
     * start check, so start then runs from onRequestPermissionsResult instead of from onCreate.
     */
    private boolean bWaitPermission = false;

    private LivePresenter mLinkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        ButterKnife.bind(this);
        checkPermission();
        //使用液晶长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //新建辅助对象  用于执行 音视频相关api
        mLiveHelper = new LiveController(this, this);
        mLinkHelper = new LivePresenter(this);
        //设置直播间信息
        LiveSession.setHostId(getIntent().getExtras().get("userid").toString());//设置房间主持人id
        // parseInt throws NumberFormatException if the "roomid" extra is not a plain integer, and
        // a missing extra fails on toString.
        LiveSession.setRoomId(Integer.parseInt(getIntent().getExtras().get("roomid").toString()));//设置房间id号
        LiveSession.setHostName(getIntent().getExtras().get("userid").toString());//设置房间主持人名字
        LiveSession.setHostAvator("");//设置主持人头像
        // Resets the shared LiveConfig singleton to status 0 and not running before the controller
        // starts.
        LiveConfig.getInstance().setStatus(0);
        LiveConfig.getInstance().setRunning(false);
        //初始化控件
        initView();
        backGroundId = LiveSession.getHostId();

        //进入音视频房间
        if (!bWaitPermission) {
            mLiveHelper.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by checkPermission continues entry, and clearing the flag keeps a
        // later result from calling start again. grantResults is not read, so start runs whatever
        // the user chose.
        if (requestCode == REQUEST_PHONE_PERMISSIONS && bWaitPermission) {
            bWaitPermission = false;
            mLiveHelper.start();
        }
    }

    public void initView() {
        //获得预览根控件
        mRootView = findViewById(R.id.av_root_view);
        //本地画面不全屏显示
        mRootView.setLocalFullScreen(false);
        //设置预览窗口的位置
        mRootView.setGravity(2);
        mRootView.setSubMarginY(getResources().getDimensionPixelSize(R.dimen.small_area_margin_top));
        mRootView.setSubMarginX(getResources().getDimensionPixelSize(R.dimen.small_area_marginright));
        mRootView.setSubPadding(getResources().getDimensionPixelSize(R.dimen.small_area_marginbetween));
        mRootView.setSubWidth(getResources().getDimensionPixelSize(R.dimen.small_area_width));
        mRootView.setSubHeight(getResources().getDimensionPixelSize(R.dimen.small_area_height));
    }

    /**
     * 检查权限
     */
    void checkPermission() {
        List<String> permissions = new ArrayList<>();
        // Below Android 6.0 permissions are granted at install, so nothing is requested and
        // bWaitPermission stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WAKE_LOCK);
            }
            if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            // Only the missing permissions are requested, all in one dialog; when none are
            // missing, onCreate starts entry directly.
            if (permissions.size() != 0) {
                bWaitPermission = true;
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        }
    }
    /**
     * 音视频view相关处理(跟随Activity)
     */
    @Override
    protected void onResume() {
        super.onResume();
        ILiveRoomManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ILiveRoomManager.getInstance().onPause();
    }


    public boolean showInviteView(String identifier) {
        return false;
    }

    public void cancelInviteView(String identifier) {

    }

    public void cancelMemberView(String identifier) {

    }

    public void hideInviteDialog() {

    }

    public void showInviteDialog() {

    }

    @Override
    public void onHostLeft(String id, String name) {

    }

    public void hostBack(String id, String name) {

    }

    public void memberJoin(String id, String name) {

    }

    /**
     * @param errCode     模块错误码
     * @param isCreateRoom 是否主播
     */
    @Override
    public void onEnterResult(int errCode, boolean isCreateRoom) {
        //显示第一个视频渲染view
        mRootView.getViewByIndex(0).setVisibility(View.VISIBLE);
        bInAvRoom = true;
        bDelayQuit = true;
        // Only the room creator switches the control view and sends group command 1 with an empty
        // payload.
        if (isCreateRoom) {
            changeCtrlView(false);
            // 创建房间后发送群消息
            mLiveHelper.sendGroupCmd(1, "");
        }
    }

    @Override
    public void onRoomInfo(int id, boolean bHost, LiveEvent liveInfo) {

    }

    public void refreshText(String text, String name) {

    }

    public void refreshThumbUp() {

    }

    public void refreshMember(ArrayList<MemberID> list) {

    }

    public void startRecordCallback(boolean isSucc) {

    }

    public void stopRecordCallback(boolean isSucc, List<String> files) {

    }

    public void stopStreamSucc() {

    }

    public void pushStreamSucc(ILivePushRes res) {

    }

    public void changeCtrlView(boolean bPushVideo) {

    }

    @Override
    public void onForceExit(String s) {

    }

    public void linkRoomReq(String id, String strRoomId) {

    }

    public void linkRoomAccept(final String id, final String strRoomId) {
        // Confirm dialog naming the requesting id in brackets. Cancel just closes it; confirm asks
        // LivePresenter for a link sign, which comes back through onSignResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.live_btn_link);
        builder.setMessage("[" + id + "]" +getString(R.string.str_link_start_tips));
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mLinkHelper.getLinkSign(id,strRoomId);
            }
        });
        builder.setNegativeButton(R.string.btn_cancel,null);
        builder.show();
    }

    @Override
    public void onSignResult(String id, String roomId, String sign) {
        // Second half of the link handshake: the sign is handed to LiveController together with
        // the same id and room id.
        mLiveHelper.linkRoom(sign, id,roomId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LiveSession counters are static, so they are zeroed here rather than carried into the
        // next room.
        LiveSession.setMembers(0);//人数设置为0
        LiveSession.setAdmires(0);//点赞设置为0
        LiveSession.setCurrentRequestCount(0);
        mLiveHelper.release();
    }


    @OnClick({R.id.bt_shangma, R.id.bt_xiamai})
    public void onViewClicked(View view) {
        // Both bound buttons arrive here, and the view id picks between promoting to video and
        // dropping back to a normal member.
        switch (view.getId()) {
            //上麦
            case R.id.bt_shangma:
                mLiveHelper.promoteToVideo();
                break;
            //下麦
            case R.id.bt_xiamai:
                mLiveHelper.downToNorMember();
                break;
        }
    }
}
