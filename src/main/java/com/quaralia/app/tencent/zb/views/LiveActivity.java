package com.quaralia.dl.tencent.zb.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.dl.tencent.zb.utils.CurLiveInfo;
import com.quaralia.dl.tencent.zb.utils.GetLinkSigView;
import com.quaralia.dl.tencent.zb.utils.GetLinkSignHelper;
import com.quaralia.dl.tencent.zb.utils.LiveHelper;
import com.quaralia.dl.tencent.zb.utils.LiveInfoJson;
import com.quaralia.dl.tencent.zb.utils.LiveView;
import com.quaralia.dl.tencent.zb.utils.LoginHelper;
import com.quaralia.dl.tencent.zb.utils.MemberID;
import com.quaralia.dl.tencent.zb.utils.MySelfInfo;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends Activity implements GetLinkSigView, LiveView {

    private final int REQUEST_PHONE_PERMISSIONS = 0;
    private AVRootView mRootView;
    private LiveHelper mLiveHelper;
    private LoginHelper mLoginHelper;
    private String backGroundId;
    private boolean bInAvRoom = false;
    private boolean bSlideUp = false;
    private boolean bDelayQuit = false;

    private GetLinkSignHelper mLinkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        checkPermission();
        //使用液晶长亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //新建辅助对象  用于执行 音视频相关api
        mLiveHelper = new LiveHelper(this, this);
        mLinkHelper = new GetLinkSignHelper(this);
        //设置直播间信息
        CurLiveInfo.setHostID(getIntent().getExtras().get("userid").toString());//设置房间主持人id
        CurLiveInfo.setRoomNum(Integer.parseInt(getIntent().getExtras().get("roomid").toString()));//设置房间id号
        CurLiveInfo.setHostName(getIntent().getExtras().get("userid").toString());//设置房间主持人名字
        CurLiveInfo.setHostAvator("");//设置主持人头像
        MySelfInfo.getInstance().setIdStatus(0);
        MySelfInfo.getInstance().setJoinRoomWay(false);
        //初始化控件
        initView();
        backGroundId = CurLiveInfo.getHostID();

        //进入音视频房间
        mLiveHelper.startEnterRoom();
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
            if (permissions.size() != 0) {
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


    @Override
    public boolean showInviteView(String identifier) {
        return false;
    }

    @Override
    public void cancelInviteView(String identifier) {

    }

    @Override
    public void cancelMemberView(String identifier) {

    }

    @Override
    public void hideInviteDialog() {

    }

    @Override
    public void showInviteDialog() {

    }

    @Override
    public void hostLeave(String id, String name) {

    }

    @Override
    public void hostBack(String id, String name) {

    }

    @Override
    public void memberJoin(String id, String name) {

    }

    /**
     * @param errCode     模块错误码
     * @param isCreateRoom 是否主播
     */
    @Override
    public void enterRoomComplete(int errCode, boolean isCreateRoom) {
        //显示第一个视频渲染view
        mRootView.getViewByIndex(0).setVisibility(View.VISIBLE);
        bInAvRoom = true;
        bDelayQuit = true;
        if (isCreateRoom) {
            changeCtrlView(false);
            // 创建房间后发送群消息
            mLiveHelper.sendGroupCmd(1, "");
        }
    }

    @Override
    public void quiteRoomComplete(int id, boolean bHost, LiveInfoJson liveInfo) {

    }

    @Override
    public void refreshText(String text, String name) {

    }

    @Override
    public void refreshThumbUp() {

    }

    @Override
    public void refreshMember(ArrayList<MemberID> list) {

    }

    @Override
    public void startRecordCallback(boolean isSucc) {

    }

    @Override
    public void stopRecordCallback(boolean isSucc, List<String> files) {

    }

    @Override
    public void stopStreamSucc() {

    }

    @Override
    public void pushStreamSucc(ILivePushRes res) {

    }

    @Override
    public void changeCtrlView(boolean bPushVideo) {

    }

    @Override
    public void forceQuitRoom(String s) {

    }

    @Override
    public void linkRoomReq(String id, String strRoomId) {

    }

    @Override
    public void linkRoomAccept(final String id, final String strRoomId) {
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
    public void onGetSignRsp(String sign, String strId, String linkId) {
        mLiveHelper.linkRoom(sign, strId,linkId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CurLiveInfo.setMembers(0);//人数设置为0
        CurLiveInfo.setAdmires(0);//点赞设置为0
        CurLiveInfo.setCurrentRequestCount(0);
        mLiveHelper.onDestory();
    }


    @OnClick({R.id.bt_shangma, R.id.bt_xiamai})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            //上麦
            case R.id.bt_shangma:
                mLiveHelper.uptoVidoMember();
                break;
            //下麦
            case R.id.bt_xiamai:
                mLiveHelper.downToNorMember();
                break;
        }
    }
}
