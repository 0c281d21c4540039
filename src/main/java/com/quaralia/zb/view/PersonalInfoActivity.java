/*
 * Shows the signed-in user's profile and lets the user change the avatar, edit single fields and
 * log out, while PersonalInfoPresenter does the data work. onCreate builds the view and then
 * starts the presenter, which calls back showUserInfo to fill the header and add rows to llParent.
 * Three request codes tie launches to results: 0 is the camera and 1 is the album, and both end in
 * onCompelete via MediaPicker. Code 2 is PersonalInfoEditActivity, whose returned key and text go
 * to presenter.updateInfo.
 */
package com.quaralia.zb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.core.util.device.MediaPicker;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.actionsheet.OptionDialog;
import com.quaralia.ui.widget.dialog.RationaleDialog;
import com.quaralia.zb.impl.IPersonalInfo;
import com.quaralia.zb.presenter.PersonalInfoPresenter;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Map;

public class PersonalInfoActivity extends FrmBaseActivity implements MediaPicker.OnCompleteListener, IPersonalInfo.IView {

    @BindView(R.id.iv_head)
    RoundedImageView iv_head;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_dept)
    TextView tv_dept;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_sex)
    TextView tv_sex;
    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    @BindView(R.id.tv_head)
    TextView tv_head;

    private IPersonalInfo.IPresenter presenter;
    private OptionDialog actionSheet;
    private MediaPicker photoSelector;

    public static void go(Context context) {
        Intent intent = new Intent(context, PersonalInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_personalinfo_activity);
        setTitle(getString(R.string.user_title));
        // initView must run before the presenter starts, because showUserInfo reads the avatar tag
        // that initView seeds.
        initView();
        presenter = new PersonalInfoPresenter(this.pageControl, this);
        presenter.start();
    }

    public void initView() {
        // An empty tag means no avatar has been loaded yet, and it keeps getTag().toString() from
        // failing on the first showUserInfo call.
        iv_head.setTag("");
        photoSelector = new MediaPicker();
        photoSelector.setPhotoSize(360);
    }

    /**
     * The click handlers are attached by the view binding: rl_quit calls logout and rl_head calls
     * changeHeadPhoto.
     */
    @OnClick
    public void logout() {
        presenter.quitLogin();
    }

    @OnClick
    public void changeHeadPhoto() {
        // The option sheet is built once and reused; item 0 starts the camera with request code 0,
        // and item 1 starts the album with request code 1.
        if (actionSheet == null) {
            actionSheet = new OptionDialog(getActivity());
            actionSheet.setTitle(getString(R.string.user_change_head));
            actionSheet.setItems(getString(com.quaralia.ui.R.string.take_photo), getString(com.quaralia.ui.R.string.album));
            actionSheet.setOnItemClickListener(new OptionDialog.OnItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    if (position == 0) {
                        photoSelector.takePhoto(pageControl.getActivity(), 0);
                    }
                    else if (position == 1) {
                        try {
                            photoSelector.openAlbum(pageControl.getActivity(), 1);
                        }
                        catch (Exception e) {
                            RationaleDialog.show(pageControl.getContext(),
                                    getString(com.quaralia.ui.R.string.toast_no_album));

                        }
                    }

                }
            });
        }
        actionSheet.show();
    }

    @Override
    public void editInfo(Map<String, String> map, String text) {
        String title = map.get("KEY_TITLE");
        String key = map.get("KEY_TAG");
        // Request code 2 routes the edited value back through onActivityResult; the map is
        // expected to carry KEY_TITLE and KEY_TAG.
        PersonalInfoEditActivity.go(pageControl.getActivity(), title, key, text, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three codes. For code 2 the result
        // intent is read without a null check, so the edit screen must return one with key and
        // text extras.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                photoSelector.getCaptureResult(this);
                showLoading();
            }
            else if (requestCode == 1) {
                photoSelector.handleAlbumResult(pageControl.getContext(), data, this);
                showLoading();
            }
            else if (requestCode == 2) {
                String key = data.getStringExtra("key");
                String text = data.getStringExtra("text");
                presenter.updateInfo(llParent, key, text);
            }
        }

    }

    @Override
    public void onCompelete(String path) {
        presenter.updatePhoto(path);
    }

    @Override
    public void showUserInfo(String avatar, String truename, String dn) {
        // The avatar is reloaded when it is empty or differs from the last one shown. If the tag
        // holds a.png and a.png arrives again, loading is skipped; null or empty always reloads,
        // and the tag then becomes empty.
        if (TextUtils.isEmpty(avatar) || !TextUtils.equals(avatar, iv_head.getTag().toString())) {
            AvatarLoader.loadAvatar(iv_head,
                           tv_head,
                           truename,
                           avatar);
            iv_head.setTag(avatar == null ? "" : avatar);
        }
        tv_name.setText(truename);
        tv_dept.setText(dn);
        // Both overloads end by asking the presenter to populate llParent, with null here and with
        // the extended field map in the overload below.
        presenter.addUserInfo(llParent, null);
    }

    @Override
    public void showUserInfo(Map<String, String> extInfo) {
        tv_title.setText(extInfo.get("title"));
        tv_sex.setText(extInfo.get("sex"));
        presenter.addUserInfo(llParent, extInfo);
    }

}
