/*
 * Drives the bottom bar of a person-choosing page. It finds a select-all checkbox, a select-all
 * area, an edit area and a confirm button inside the given root view, and handles their clicks.
 * Each selection change goes through the ChooseUtil singleton, after which the bar recounts the
 * total and updates the confirm label and edit-area visibility. Confirm asks ChooseUtil for all
 * selected users, then sets RESULT_OK on the page's activity and finishes it. The constructor
 * builds the views at once, so the root view must already contain all four ids.
 */
package com.quaralia.dl.widget.chooseperson;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.widget.DrawableText;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 选人底部操作条
 */
public class ChooseBottomActionBar implements View.OnClickListener {

    /**
     * 全选框
     */
    public CheckBox cbAll;

    /**
     * 全选区域
     */
    public LinearLayout llChooseAll;

    /**
     * 编辑区域
     */
    public LinearLayout llEdit;

    /**
     * 确定按钮
     */
    public DrawableText tvConfirm;

    public View rootView;
    public PageControl control;
    // 是否可以显示全选
    private boolean canSelectAll = true;
    //选择和取消选中监听器
    private ISelectAll choosePerson;

    /**
     * The views are looked up right away, so rootView must already be inflated; choosePerson may
     * be null, because onClick checks it before use.
     */
    public ChooseBottomActionBar(PageControl pageControl, View rootView, ISelectAll choosePerson) {
        this.control = pageControl;
        this.rootView = rootView;
        this.choosePerson = choosePerson;
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {

        cbAll = (CheckBox) rootView.findViewById(R.id.choose_person_all_cb);
        llChooseAll = (LinearLayout) rootView.findViewById(R.id.ll_chooseall);
        llEdit = (LinearLayout) rootView.findViewById(R.id.choose_person_edit_ll);
        tvConfirm = (DrawableText) rootView.findViewById(R.id.choose_person_confirm_dt);
        tvConfirm.setClickAnimation(true);
        llEdit.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        llChooseAll.setOnClickListener(this);


        // 水印布局的底部边距加上操作条的高度
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // The bar's height is only known after layout, which is why this runs in a posted
                // Runnable; the cast requires the baseWater view to sit in a RelativeLayout.
                int height = rootView.getHeight();
                View baseWaterView = control.findViewById(R.id.baseWater);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) baseWaterView.getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin + height);

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Tapping the select-all area toggles the checkbox here, then reports the new checked
        // state, not the old one, to the listener.
        if (v == llEdit) {
            ChooseOrderActivity.go(control.getContext());
        } else if (v == llChooseAll) {
            cbAll.setChecked(!cbAll.isChecked());
            if (choosePerson != null) {
                choosePerson.onClickSelectAll(cbAll.isChecked());
            }
        }
        if (v == tvConfirm) {
            // Loading is shown before the async request and hidden in both callbacks.
            control.showLoading();
            //这里多传递一个String ，是为了泛型，这里成功回调里的数据不作为该方法正常操作的数据
            ChooseUtil.getInstance().getAllSelectedUser(control.getContext(), new ResponseCallback2<String>() {
                @Override
                public void onResponse(String data) {
                    control.hideLoading();
                    // The result carries only the activity's own starting intent; no selection
                    // data is added to it here.
                    control.getActivity().setResult(Activity.RESULT_OK, control.getActivity().getIntent());
                    control.getActivity().finish();
                }

                @Override
                public void onFailure(int code, @Nullable String errMsg, @Nullable JsonObject data) {
                    control.hideLoading();
                    // Falls back to the generic org_user_data_error text when errMsg is null or
                    // empty.
                    control.toast(TextUtils.isEmpty(errMsg) ? control.getContext().getString(R.string.org_user_data_error) : errMsg);
                }
            });
        }
    }

    /**
     * 对人或组进行选中
     *
     * @param data      所传递的数据
     * @param isSelect  是否选中
     * @param rvAdapter 适配器
     */
    public void selectPersonOrOu(Map<String, String> data, boolean isSelect, RecyclerView.Adapter rvAdapter) {
        // A map with a "userguid" key counts as a person; any other map is handled as an ou.
        if (data.containsKey("userguid")) {
            selectPerson(data, isSelect);
        } else {
            selectOU(data, isSelect, rvAdapter);
        }
    }

    /**
     * 选择或取消选择当前人员
     *
     * @param userData 所传递的user数据
     * @param isSelect 是否选中
     */
    public void selectPerson(Map<String, String> userData, boolean isSelect) {
        if (isSelect) {
            ChooseUtil.getInstance().addUser(userData);
        } else {
            ChooseUtil.getInstance().deleteUser(userData);
        }
        // Recounts the selection and also unticks the select-all checkbox after each single
        // change.
        resetBottomActionBar();
    }

    /**
     * 选择或取消选中部门
     *
     * @param ouData    所传递的ou数据
     * @param isSelect  是否选中
     * @param rvAdapter 适配器，保留参数
     */
    public void selectOU(Map<String, String> ouData, boolean isSelect, RecyclerView.Adapter rvAdapter) {
        // rvAdapter is not used by this method.
        if (isSelect) {
            ChooseUtil.getInstance().addOu(ouData);
        } else {
            ChooseUtil.getInstance().deleteOu(ouData);
        }
        resetBottomActionBar();
    }

    /**
     * 设置全选是否显示
     *
     * @param selectAll true/false
     */
    public void setCanSelectAll(boolean selectAll) {
        // Only stores the flag; visibility changes on the next showCheckboxAll call.
        this.canSelectAll = selectAll;
    }

    /**
     * 设置是否可以现实全选，并刷新显示状态
     */
    public void resetBottomActionBar(boolean canSelectAll) {
        this.canSelectAll = canSelectAll;
        resetSelectCount();
        showCheckboxAll();
    }

    /**
     * 重新计算选中个数，显示对应的选中状态
     */
    public void resetBottomActionBar() {
        resetSelectCount();
        showCheckboxAll();
    }

    /**
     * 重新计算选中个数
     */
    public void resetSelectCount() {
        int allSelectedCount = ChooseUtil.getInstance().getAllSelectedCount();
        // With 3 selected, the button reads the confirm string plus "(3)" and the edit area shows;
        // with 0 it shows the plain string and the edit area is GONE.
        if (allSelectedCount > 0) {
            llEdit.setVisibility(View.VISIBLE);
            tvConfirm.setText(control.getContext().getString(R.string.confirm) + "(" + allSelectedCount + ")");
        } else {
            llEdit.setVisibility(View.GONE);
            tvConfirm.setText(control.getContext().getString(R.string.confirm));
        }
    }

    /**
     * 显示全选区域
     */
    public void showCheckboxAll() {
        // Hidden in single-select mode or when select-all is disabled; INVISIBLE keeps the area's
        // layout space. The checkbox is always unticked, so each call clears a previous select-all
        // tick.
        if (!ChooseUtil.getInstance().singleSelect && canSelectAll) {
            llChooseAll.setVisibility(View.VISIBLE);
        } else {
            llChooseAll.setVisibility(View.INVISIBLE);
        }
        cbAll.setChecked(false);
    }

    /**
     * 全选和非全选
     */
    public interface ISelectAll {
        /**
         * isSelect is the checkbox state after the toggle.
         */
        void onClickSelectAll(boolean isSelect);
    }
}
