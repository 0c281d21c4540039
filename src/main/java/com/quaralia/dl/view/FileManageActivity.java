/*
 * Shows a four-tab file browser whose pages, tabs and edit mode are driven by a presenter created
 * in onCreate once the views are set up. The presenter calls back through the IView methods:
 * showFileList builds one pager page per file list on its first call and only refreshes them
 * afterwards, changeTabAnim moves the slide bar and switches page, and showEditState and
 * cancelEditState toggle the selection toolbar. Much of the UI state lives in view tags: tab
 * indices on the tab labels, the order state on tvOrder, the select-all state on tvSelect and the
 * running selection count on tvSelectedCount. The static go overloads start it plainly, for a
 * folder, or with an isSelect extra through startActivityForResult.
 */
package com.quaralia.dl.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.dl.adapter.FileManageAdapter;
import com.quaralia.dl.adapter.FileManagePagerView;
import com.quaralia.dl.impl.IFileManage;
import com.quaralia.dl.presenter.FileManagePresenter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.ui.widget.viewpager.RootViewPagerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManageActivity extends FrmBaseActivity implements View.OnClickListener, IFileManage.IView, ItemListeners.OnItemClickListener, ItemListeners.OnItemLongClickListener {

    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.tv_order)
    DrawableText tvOrder;
    @BindView(R.id.tv_tips)
    TextView tvCount;
    @BindView(R.id.tv_selectedcount)
    TextView tvSelectedCount;
    @BindView(R.id.rl_normal)
    View rlNormal;
    @BindView(R.id.rl_action)
    View rlAction;

    @BindView(R.id.tv_select)
    DrawableText tvSelect;
    @BindView(R.id.tv_delete)
    DrawableText tvDelete;

    @BindView(R.id.btn_del)
    Button deleteBtn;

    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.tv_media)
    TextView tvMedia;
    @BindView(R.id.tv_zip)
    TextView tvZip;
    @BindView(R.id.tv_other)
    TextView tvOther;

    @BindView(R.id.vp)
    EpointViewPager vp;

    private IFileManage.IPresenter presenter;
    /**
     * Width of one tab and of the slide bar, a quarter of the screen width; a 1080-pixel-wide
     * screen gives 270.
     */
    private int slideX;
    /**
     * Pager pages, filled in showFileList; every entry added there is a FileManagePagerView, which
     * is what lets the double casts through the raw List elsewhere hold.
     */
    private List<RootViewPagerAdapter.ViewProvider> listViews;
    private RootViewPagerAdapter vpAdapter;
    /**
     * Receives selection changes from the page adapters it is handed in showFileList; msg.arg1 is
     * added to the count kept in tvSelectedCount's tag, so a count of 2 with arg1 -1 becomes 1 and
     * the label is rewritten.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count = (int) tvSelectedCount.getTag();
            // A deselection means the page is no longer fully selected, so the select-all toggle's
            // tag and icon go back to unchecked.
            if (msg.arg1 < 0) {//取消选中项时
                tvSelect.setTag(0);
                tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            }
            count = count + msg.arg1;
            tvSelectedCount.setTag(count);
            tvSelectedCount.setText(getString(R.string.myfile_selected_count, count + ""));
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_filemanage_activity);
        // initView runs first so that slideX, the listeners and the view tags exist before
        // presenter.start() can call back into this view.
        initView();
        presenter = new FileManagePresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        getNbViewHolder().nbLeftText.setText(getString(R.string.cancel));
        slideX = DeviceUtil.getScreenWidth(this) / 4;

        getNbViewHolder().nbRightImages[0].setImageResource(com.quaralia.ui.R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);
        // Swiping is turned off; in this class the page changes only through setCurrentItem in
        // changeTabAnim.
        vp.setCanSlide(false);
        viewSlide.setLayoutParams(new LinearLayout.LayoutParams(slideX, LinearLayout.LayoutParams.WRAP_CONTENT));
        tvOrder.setText(getString(R.string.myfile_reverse));
        tvOrder.setDrawableSized(R.mipmap.img_inverted_order_btn, 2, -1, -1);
        // Tag 0 pairs with the reverse label and icon, 1 with the order label and icon; onClick
        // flips between them.
        tvOrder.setTag(0);
        tvSelect.setTag(0);
        // Tags 0 to 3 are the tab indices passed to presenter.changeTab and match the page
        // positions used in changeTabAnim.
        tvWord.setTag(0);
        tvMedia.setTag(1);
        tvZip.setTag(2);
        tvOther.setTag(3);
        // Running count of selected files, changed by the handler and reset to 0 in
        // cancelEditState.
        tvSelectedCount.setTag(0);

        tvSelect.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvOrder.setOnClickListener(this);

        deleteBtn.setOnClickListener(this);

        tvWord.setOnClickListener(this);
        tvMedia.setOnClickListener(this);
        tvZip.setOnClickListener(this);
        tvOther.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab label carries its index as tag, so one branch serves all four.
        if (v == tvWord || v == tvMedia || v == tvZip || v == tvOther) {
            presenter.changeTab((int) v.getTag());
        } else if (v == tvDelete) {
            showEditState();
        } else if (v == tvOrder) {//顺序
            // Only the label and icon flip here; the list itself is reversed by the presenter,
            // which is called in both directions.
            if ((int) tvOrder.getTag() == 0) {
                tvOrder.setTag(1);
                tvOrder.setText(getString(R.string.myfile_order));
                tvOrder.setDrawableSized(R.mipmap.img_positive_sequence_btn, 2, -1, -1);
            } else {
                tvOrder.setTag(0);
                tvOrder.setText(getString(R.string.myfile_reverse));
                tvOrder.setDrawableSized(R.mipmap.img_inverted_order_btn, 2, -1, -1);
            }
            presenter.reverseList();
        } else if (v == deleteBtn) {//删除
            // Selections are gathered from every page, not just the visible tab, so files picked
            // on several tabs are deleted in one call; an empty result only shows a toast.
            List<File> list = new ArrayList<>();
            for (FileManagePagerView fileView : (List<FileManagePagerView>) (List) listViews) {
                list.addAll(fileView.getAdapter().getSelectedList());
            }
            if (list.isEmpty()) {
                toast(getString(R.string.myfile_delete_empty));
            } else {
                presenter.deleteFiles(list);
            }
        } else if (v == tvSelect) {
            // Tag 0 means not all selected, so a click asks the presenter to select all and stores
            // 1; the next click deselects and stores 0.
            int tag = (int) tvSelect.getTag();
            tvSelect.setTag(tag == 0 ? 1 : 0);
            presenter.selectAll(tag == 0);
        }
    }

    @Override
    public void onNbRight(View v, int id) {
        super.onNbRight(v, id);
        presenter.searchFile(false);
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        cancelEditState();
    }

    @Override
    public void onBackPressed() {
        // The left text is visible only in edit mode, so back first leaves edit mode and closes
        // the activity only from normal mode.
        if (getNbViewHolder().nbLeftText.getVisibility() == View.VISIBLE) {
            cancelEditState();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and a resultData string, such as the absolute path
        // FileManageSearchActivity returns, is passed to the presenter.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("resultData")) {
                String resultData = data.getStringExtra("resultData");
                presenter.returnSelected(resultData);
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        presenter.clickFile(position);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        presenter.longClickFile(position);
    }

    @Override
    public void showTitle(String title) {
        // A null or empty title falls back to the default file title.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.myfile_title) : title);
    }

    @Override
    public void showFileList(List<List<File>> files, int page) {
        // The count shows the size of the list at index page.
        tvCount.setText(getString(R.string.myfile_count, (files.get(page).size() + "")));
        // On the first call each list gets its own page, wired to the shared handler and to this
        // activity for clicks and long clicks.
        if (vpAdapter == null) {
            listViews = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                FileManagePagerView view = new FileManagePagerView(pageControl);
                view.initAdapter(handler, files.get(i), this, this);
                listViews.add(view);
            }
            vpAdapter = new RootViewPagerAdapter(listViews);
            // An offscreen limit of size minus one, 3 for four lists, keeps every page alive so
            // none is rebuilt when switching tabs.
            vp.setOffscreenPageLimit(files.size() - 1);
            vp.setAdapter(vpAdapter);
        } else {
            // Later calls only notify the existing adapters, so changes appear only where the
            // presenter altered the list objects those pages were given.
            for (int i = 0; i < files.size(); i++) {
                ((FileManagePagerView) listViews.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        // Each page shows the empty placeholder when its list is empty and hides it otherwise.
        for (int i = 0; i < files.size(); i++) {
            StatusViewController control = ((FileManagePagerView) listViews.get(i)).getStatusControl();
            if (files.get(i).isEmpty()) {
                control.showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
            } else {
                control.hideStatus();
            }
        }
    }

    @Override
    public void showEditState() {
        // Edit mode swaps the back arrow for the cancel text, hides the normal bar while keeping
        // its space, shows the prompt and action bar, and puts every page adapter into edit mode.
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
        pageControl.getNbBar().hideNbBack();
        rlNormal.setVisibility(View.INVISIBLE);
        tvPrompt.setVisibility(View.VISIBLE);
        rlAction.setVisibility(View.VISIBLE);
        for (FileManagePagerView fileView : (List<FileManagePagerView>) (List) listViews) {
            fileView.getAdapter().setIsEdit(true);
        }
    }

    @Override
    public void cancelEditState() {
        // Leaving edit mode clears every page's selection and resets the count and select-all
        // toggle, so the next session starts from zero.
        getNbViewHolder().nbLeftText.setVisibility(View.GONE);
        pageControl.getNbBar().showNbBack();
        rlNormal.setVisibility(View.VISIBLE);
        tvPrompt.setVisibility(View.GONE);
        rlAction.setVisibility(View.GONE);
        for (FileManagePagerView fileView : (List<FileManagePagerView>) (List) listViews) {
            fileView.getAdapter().setIsEdit(false);
            fileView.getAdapter().setAllSelected(false);
        }
        tvSelectedCount.setTag(0);
        tvSelectedCount.setText(getString(R.string.myfile_selected_count, 0 + ""));
        tvSelect.setTag(0);
        tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
    }

    @Override
    public void changeTabAnim(int fromTabPosition, int toTabPosition, int count) {
        // The bar moves by the tab distance times slideX: from tab 0 to tab 2 with slideX 270 it
        // shifts 540 pixels right, and back again 540 left.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationXBy((toTabPosition - fromTabPosition) * (slideX));
        tvCount.setText(getString(R.string.myfile_count, (count + "")));

        @ColorInt int textColor = getResources().getColor(R.color.text_grey);
        @ColorInt int selectedColor = getResources().getColor(R.color.text_blue);
        // All labels are greyed first, then only the target tab turns blue; a position outside 0
        // to 3 leaves all grey.
        tvWord.setTextColor(textColor);
        tvMedia.setTextColor(textColor);
        tvZip.setTextColor(textColor);
        tvOther.setTextColor(textColor);
        switch (toTabPosition) {
            case 0:
                tvWord.setTextColor(selectedColor);
                break;
            case 1:
                tvMedia.setTextColor(getResources().getColor(R.color.text_blue));
                break;
            case 2:
                tvZip.setTextColor(getResources().getColor(R.color.text_blue));
                break;
            case 3:
                tvOther.setTextColor(getResources().getColor(R.color.text_blue));
                break;
        }
        // false jumps to the page without a scroll animation.
        vp.setCurrentItem(toTabPosition, false);
        //全选状态
        FileManageAdapter adapter = ((FileManagePagerView) listViews.get(toTabPosition)).getAdapter();
        // Each page keeps its own selection, so in edit mode the select-all toggle takes on the
        // new page's select-all state.
        if (adapter.getIsEdit()) {
            tvSelect.setTag(adapter.getIsSelectAll() ? 1 : 0);
            tvSelect.setDrawable(adapter.getIsSelectAll() ? R.mipmap.img_checked_btn : R.mipmap.img_unchecked_btn, 2);
        }
    }

    @Override
    public void selectAll(boolean isSelected, int page) {
        // Only the given page's adapter changes, other pages keep their selections; tvSelect's tag
        // is set by onClick, not here.
        FileManageAdapter adapter = ((FileManagePagerView) listViews.get(page)).getAdapter();
        if (!isSelected) {
            tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            adapter.setAllSelected(false);
        } else {
            tvSelect.setDrawable(R.mipmap.img_checked_btn, 2);
            adapter.setAllSelected(true);
        }
    }

    /**
     * Opens the browser with no extras.
     */
    public static void go(Context context){
        Intent it = new Intent(context, FileManageActivity.class);
        context.startActivity(it);
    }

    /**
     * 选择文件
     */
    public static void go(Activity activity, int requestCode){
        go(activity, "", "",requestCode);
    }

    /**
     * 选择文件
     */
    public static void go(Activity activity, String path, String title, int requestCode){
        // Marks select mode with isSelect true, adds path and title, and starts for a result under
        // requestCode.
        Intent it = new Intent(activity, FileManageActivity.class);
        it.putExtra("isSelect", true);
        it.putExtra("path", path);
        it.putExtra("title", title);
        activity.startActivityForResult(it, requestCode);
    }

    /**
     * 查看文件夹
     */
    public static void go(Context context,String path, String title){
        // Same path and title extras as select mode but without isSelect, and no result is
        // requested.
        Intent it = new Intent(context, FileManageActivity.class);
        it.putExtra("path",path);
        it.putExtra("title",title);
        context.startActivity(it);
    }

}
