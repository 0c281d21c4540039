/*
 * Bottom bar for the person picker: it finds its edit row, select-all row, checkbox and confirm
 * button inside the given root view and handles their clicks. The selection state lives in the
 * ChooseUtil singleton. selectPerson and selectOU change that state and then refresh the bar,
 * whose confirm label and edit row follow the selected count. Select-all is handed to the
 * ISelectAll owner. Confirm asks ChooseUtil for all selected users before finishing the activity
 * with RESULT_OK.
 */
package com.quaralia.zb.widget.chooseperson;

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
 * 选人界面下面的BottomActionBar
 */
public class ChooseBottomActionBar implements View.OnClickListener {

    public PageControl control;
    public View rootView;
    public CheckBox cbAll;
    public LinearLayout llChooseAll;
    public LinearLayout llEdit;
    public DrawableText tvConfirm;
    private ISelectAll choosePerson;
    private boolean canSelectAll = true; // 为false时不显示全选

    public ChooseBottomActionBar(PageControl control, View rootView, ISelectAll choosePerson) {
        this.control = control;
        this.rootView = rootView;
        this.choosePerson = choosePerson;
        initView();
    }

    public void initView() {
        cbAll = rootView.findViewById(R.id.choose_person_all_cb);
        llChooseAll = rootView.findViewById(R.id.ll_chooseall);
        llEdit = rootView.findViewById(R.id.choose_person_edit_ll);
        tvConfirm = rootView.findViewById(R.id.choose_person_confirm_dt);
        tvConfirm.setClickAnimation(true);
        llEdit.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        llChooseAll.setOnClickListener(this);
        //获取bottomActionBar的高度，增加baseWater的底部边距
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout through post, because the height is 0 before the bar is
                // measured. For example, a 48px bar and a baseWater bottom margin of 0 give a
                // margin of 48.
                int height = rootView.getHeight();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.findViewById(R.id.baseWater).getLayoutParams();
                params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin + height);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The edit row returns early. The select-all and confirm branches are separate ifs, but a
        // clicked view matches at most one of them.
        if (v == llEdit) {
            ChooseOrderActivity.go(control.getContext());
            return;
        }
        if (v == llChooseAll) {
            // The checkbox is toggled first so that the owner receives the new checked state.
            cbAll.setChecked(!cbAll.isChecked());
            if (choosePerson != null) {
                choosePerson.onClickSelectAll(cbAll.isChecked());
            }
        }
        if (v == tvConfirm) {
            // The loading indicator is shown here and hidden in both callbacks, so every path ends
            // with it dismissed.
            control.showLoading();
            ChooseUtil.getInstance().getAllSelectedUser(control.getContext(), new ResponseCallback2<String>() {
                @Override
                public void onResponse(String s) {
                    control.hideLoading();
                    // The activity's own launching intent is returned as the result data, and no
                    // selection is added to it here.
                    control.getActivity().setResult(Activity.RESULT_OK, control.getActivity().getIntent());
                    control.getActivity().finish();
                }

                @Override
                public void onFailure(int i, @Nullable String s, @Nullable JsonObject jsonObject) {
                    control.hideLoading();
                    // Falls back to the generic data-error string when the failure message is null
                    // or empty.
                    control.toast(TextUtils.isEmpty(s) ? control.getContext().getString(R.string.org_user_data_error) : s);
                }
            });
        }
    }

    /**
     * 选中或取消选中item
     *
     * @param data     传进来的数据
     * @param isSelect true:选中 false:取消
     */
    public void selectPersonOrOu(Map<String, String> data, boolean isSelect, RecyclerView.Adapter adapter) {
        // A row holding a "userguid" key is treated as a person, and any other map is treated as
        // an organisation unit.
        if (data.containsKey("userguid")) {
            selectPerson(data, isSelect);
        } else {
            selectOU(data, isSelect, adapter);
        }
    }

    public void selectPerson(Map<String, String> data, boolean isSelect) {
        if (isSelect) {
            ChooseUtil.getInstance().addUser(data);
        } else {
            ChooseUtil.getInstance().deleteUser(data);
        }
        resetBottomActionBar();
    }

    public void selectOU(Map<String, String> data, boolean isSelect, RecyclerView.Adapter adapter) {
        if (isSelect) {
            ChooseUtil.getInstance().addOu(data);
        } else {
            ChooseUtil.getInstance().deleteOu(data);
        }
        resetBottomActionBar();
    }

    public interface ISelectAll {
        void onClickSelectAll(boolean isSelect);
    }

    public void setCanSelectAll(boolean canSelectAll) {
        this.canSelectAll = canSelectAll;
    }

    public void resetBottomActionBar(boolean canSelectAll) {
        this.canSelectAll = canSelectAll;
        // The flag is stored before redrawing so that showCheckboxAll reads the new value.
        resetSelectCount();
        showCheckboxAll();
    }

    /**
     * 重置编辑，确定按钮和全选按钮显示
     */
    public void resetBottomActionBar() {
        resetSelectCount();
        showCheckboxAll();
    }

    public void resetSelectCount() {
        // For example, 3 selected shows the edit row and appends (3) to the confirm label. A count
        // of 0 hides the edit row and shows the plain label.
        int selectCount = ChooseUtil.getInstance().getAllSelectedCount();

        if (selectCount > 0) {
            llEdit.setVisibility(View.VISIBLE);
            tvConfirm.setText(control.getContext().getString(R.string.confirm) + "(" + selectCount + ")");
        } else {
            llEdit.setVisibility(View.GONE);
            tvConfirm.setText(control.getContext().getString(R.string.confirm));
        }
    }

    /**
     * 判断是否显示全选checkbox
     */
    public void showCheckboxAll() {
        // Single-select mode in ChooseUtil, or a cleared canSelectAll, hides the row with
        // INVISIBLE, which keeps its space in the layout. The box is then unchecked after every
        // refresh, whichever branch runs.
        if (ChooseUtil.getInstance().singleSelect || !canSelectAll) {
            llChooseAll.setVisibility(View.INVISIBLE);
        } else {
            llChooseAll.setVisibility(View.VISIBLE);
        }
        // 全选checkbox置为false
        cbAll.setChecked(false);
    }
}
