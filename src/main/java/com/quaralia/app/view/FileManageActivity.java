/*
 * Shows a file manager screen with four category tabs (indices 0–3) in a pager, where each page is
 * a FileTabHolder listing files, plus a header with a file count, an order toggle and an edit mode
 * for selecting and deleting files. Clicks are forwarded to a presenter created in onCreate, and
 * the presenter reports back through onFilesReady, onProgress, onResult and onFailed. The order,
 * select-all, category and selected-count states are kept as Integer view tags set in initViews,
 * so initViews must run before any click or callback reads them. The tabs list is built only by
 * the first onFilesReady call, and enterEditMode, exitEditMode, the delete button and onProgress
 * all index into it.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.adapter.FileListAdapter;
import com.quaralia.app.adapter.FileTabHolder;
import com.quaralia.app.contract.FileUploadContract;
import com.quaralia.app.presenter.FileManagePresenterImpl;
import com.quaralia.core.util.device.DeviceUtil;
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

/**
 * Acts as the click listener for its own views, as the presenter's callback, and as the item click
 * and long-click listener for every tab, since onFilesReady passes this activity to each holder
 * for both.
 */
public class FileManageActivity extends FrmBaseActivity implements View.OnClickListener, FileUploadContract.UploadCallback, ItemListeners.OnItemClickListener, ItemListeners.OnItemLongClickListener {

    @BindView(R.id.tv_prompt)
    TextView tvPrompt;
    @BindView(R.id.tv_delete)
    DrawableText tvDelete;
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
    @BindView(R.id.tv_word)
    TextView tvWord;
    @BindView(R.id.tv_media)
    TextView tvMedia;
    @BindView(R.id.tv_zip)
    TextView tvZip;
    @BindView(R.id.tv_other)
    TextView tvOther;
    @BindView(R.id.tv_select)
    DrawableText tvSelect;
    @BindView(R.id.btn_del)
    Button deleteBtn;
    @BindView(R.id.view_slide)
    View viewSlide;
    @BindView(R.id.vp)
    EpointViewPager vp;

    private RootViewPagerAdapter pagerAdapter;
    private List<RootViewPagerAdapter.RootViewProvider> tabs;
    /**
     * A quarter of the screen width. It is used both as the slider's width and as the step the
     * slider moves per tab in onProgress.
     */
    private int tabWidth;

    private FileUploadContract.UploadPresenter presenter;

    /**
     * Each tab holder receives this handler through setData. Each message's arg1 is a signed
     * change to the selected count. For example, a stored total of 3 and an arg1 of -1 gives 2.
     */
    private Handler countHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The running total lives in the view tag. initViews and exitEditMode store Integer 0
            // there, so this cast depends on one of them having run.
            int selectedCount = (int) tvSelectedCount.getTag();
            // Any deselection means the page is no longer fully selected, so the select-all tag
            // and icon are reset before the count is adjusted.
            if (msg.arg1 < 0) {
                tvSelect.setTag(0);
                tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            }
            selectedCount += msg.arg1;
            tvSelectedCount.setTag(selectedCount);
            tvSelectedCount.setText(getString(R.string.myfile_selected_count, selectedCount + ""));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_filemanage_activity);           //设置当前activity的布局文件
        // Views, tags and listeners are set up before the presenter exists, because presenter
        // callbacks read those tags and views.
        initViews();
        presenter = new FileManagePresenterImpl(pageControl, this);
        presenter.start();
    }

    public void initViews() {
        getNbViewHolder().nbLeftText.setText(getString(R.string.cancel));
        // For example, a 1080 px wide screen gives 270 px per tab.
        tabWidth = DeviceUtil.getScreenWidth(this) / 4;
        getNbViewHolder().nbRightImages[0].setImageResource(R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);

        vp.setCanSlide(false);

        // The slider is exactly one tab wide. Translating it by tabWidth times the tab distance in
        // onProgress therefore lands it under the next tab.
        viewSlide.setLayoutParams(new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvOrder.setText(getString(R.string.myfile_reverse));
        tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);

        // An order tag of 0 pairs with the "reverse" label and the inverted-order icon, and 1
        // pairs with the "order" label. The four category tags are the tab indices that onProgress
        // switches on.
        tvOrder.setTag(0);
        tvSelect.setTag(0);
        tvWord.setTag(0);
        tvMedia.setTag(1);
        tvZip.setTag(2);
        tvOther.setTag(3);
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
        // The tapped category's tag (0 to 3) is passed to presenter.removeFile as a tab index.
        if (v == tvWord || v == tvMedia || v == tvZip || v == tvOther) {
            presenter.removeFile((Integer) v.getTag());
        } else if (v == tvDelete) {
            enterEditMode();
        } else if (v == tvOrder) {
            // The tag flips between 0 and 1, and the label and icon are swapped to match.
            // presenter.startUpload is then called for either direction.
            if ((int) tvOrder.getTag() == 0) {
                tvOrder.setTag(1);
                tvOrder.setText(getString(R.string.myfile_order));
                tvOrder.setDrawable(R.mipmap.img_positive_sequence_btn, 2, -1, -1);
            } else {
                tvOrder.setTag(0);
                tvOrder.setText(getString(R.string.myfile_reverse));
                tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
            }
            presenter.startUpload();
        } else if (v == deleteBtn) {
            // Selected files are gathered from every tab, not only the visible page. The raw-type
            // cast relies on onFilesReady having filled tabs only with FileTabHolder instances.
            List<File> list = new ArrayList<>();
            for (FileTabHolder tab : (List<FileTabHolder>) (List) tabs) {
                list.addAll(tab.getAdapter().getSelectedFiles());
            }
            // An empty selection shows a toast and never reaches the presenter.
            if (list.isEmpty()) {
                toast(getString(R.string.myfile_delete_empty));
            } else {
                presenter.addFiles(list);
            }
        } else if (v == tvSelect) {
            // Tag 0 means "not all selected". A tap then stores 1 and passes true to
            // presenter.setEnabled, while a tap at 1 stores 0 and passes false. The icon is not
            // changed here; onResult sets it.
            int tag = (int) tvSelect.getTag();
            tvSelect.setTag(tag == 0 ? 1 : 0);
            presenter.setEnabled(tag == 0);
        }
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        presenter.setBusy(false);
    }

    @Override
    public void onNbLeft(View v) {
        super.onNbLeft(v);
        exitEditMode();
    }

    @Override
    public void onBackPressed() {
        // The left nav text is visible only between enterEditMode and exitEditMode. Back therefore
        // first leaves edit mode and closes the screen only when not editing.
        if (getNbViewHolder().nbLeftText.getVisibility() == View.VISIBLE) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with a "resultData" extra matches what FileManageSearchActivity returns
        // in select mode, which is the absolute path of the chosen file.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("resultData")) {
            String path = data.getStringExtra("resultData");
            presenter.onPathSelected(path);
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position) {
        presenter.showPickerAt(position);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position) {
        presenter.selectGroup(position);
    }

    @Override
    public void onFailed(String msg) {
        // A null or empty message falls back to the default title.
        setTitle(TextUtils.isEmpty(msg) ? getString(R.string.myfile_title) : msg);
    }

    @Override
    public void onFilesReady(List<List<File>> list, int currentPage) {
        // The list at currentPage must exist, because its size becomes the shown count.
        tvCount.setText(getString(R.string.myfile_count, list.get(currentPage).size() + ""));
        // The first call creates one holder per list and attaches the pager. Later calls do not
        // pass the new lists to the holders; they only notify each existing adapter, and they
        // assume tabs has as many entries as list.
        if (pagerAdapter == null) {
            tabs = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                FileTabHolder holder = new FileTabHolder(pageControl);
                holder.setData(countHandler, list.get(i), this, this);
                tabs.add(holder);
            }
            pagerAdapter = new RootViewPagerAdapter(tabs);
            // A limit of size minus one keeps every page alive. For example, four lists allow
            // three off-screen pages, so no holder's view is torn down when switching tabs.
            vp.setOffscreenPageLimit(list.size() - 1);
            vp.setAdapter(pagerAdapter);
        } else {
            for (int i = 0; i < list.size(); i++) {
                ((FileTabHolder) tabs.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        // This runs on both first and later calls. Each page shows the empty-state image when its
        // list is empty and hides it otherwise.
        for (int i = 0; i < list.size(); i++) {
            StatusViewController statusViewController = ((FileTabHolder) tabs.get(i)).getStatusPage();
            if (list.get(i).isEmpty()) {
                statusViewController.showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
            } else {
                statusViewController.hideStatus();
            }
        }
    }

    /**
     * Shows the left "cancel" text, hides the right nav actions, swaps the normal bar for the
     * action bar and prompt, and puts every tab's adapter into edit mode.
     */
    public void enterEditMode() {
        getNbViewHolder().nbLeftText.setVisibility(View.VISIBLE);
        pageControl.getNbBar().hideNbRight();

        rlNormal.setVisibility(View.INVISIBLE);
        tvPrompt.setVisibility(View.VISIBLE);
        rlAction.setVisibility(View.VISIBLE);

        for (FileTabHolder tab : (List<FileTabHolder>) (List) tabs) {
            tab.getAdapter().setEditMode(true);
        }
    }

    /**
     * Reverses enterEditMode and also clears all selections, the selected-count tag and text, and
     * the select-all tag and icon, so the next edit session starts from zero.
     */
    @Override
    public void exitEditMode() {
        getNbViewHolder().nbLeftText.setVisibility(View.GONE);
        pageControl.getNbBar().showNbRight();

        rlNormal.setVisibility(View.VISIBLE);
        tvPrompt.setVisibility(View.GONE);
        rlAction.setVisibility(View.GONE);

        for (FileTabHolder tab : (List<FileTabHolder>) (List) tabs) {
            tab.getAdapter().setEditMode(false);
            tab.getAdapter().setAllSelected(false);
        }
        tvSelectedCount.setTag(0);
        tvSelectedCount.setText(getString(R.string.myfile_selected_count, "0"));
        tvSelect.setTag(0);
        tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
    }

    @Override
    public void onProgress(int current, int next, int total) {
        // The move is relative, so the slider must currently sit under tab current. For example,
        // moving from 1 to 3 with 270 px tabs shifts it 540 px over 200 ms.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationXBy(tabWidth * (next - current));
        tvCount.setText(getString(R.string.myfile_count, total + ""));

        // All four labels are greyed first, and only the label for next is then turned blue. A
        // value of next outside 0–3 leaves all four grey.
        int grayColor = getResources().getColor(R.color.text_grey);
        int blueColor = getResources().getColor(R.color.text_blue);
        tvWord.setTextColor(grayColor);
        tvMedia.setTextColor(grayColor);
        tvZip.setTextColor(grayColor);
        tvOther.setTextColor(grayColor);

        switch (next) {
            case 0:
                tvWord.setTextColor(blueColor);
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
            default:
                break;
        }

        // False switches the page without a scroll animation.
        vp.setCurrentItem(next, false);

        // When the new page is in edit mode, the select-all tag is rebuilt from that page's
        // adapter. onResult then re-applies the matching icon and selection to it.
        FileListAdapter adapter = ((FileTabHolder) tabs.get(next)).getAdapter();
        if (adapter.isEditMode()) {
            tvSelect.setTag(adapter.isAllSelected() ? 1 : 0);
            onResult((int) tvSelect.getTag() != 0, next);
        }
    }

    @Override
    public void onResult(boolean enabled, int currentPage) {
        // True shows the checked icon and selects every item on that page. False shows the
        // unchecked icon and clears them.
        FileListAdapter adapter = ((FileTabHolder) tabs.get(currentPage)).getAdapter();
        if (enabled) {
            tvSelect.setDrawable(R.mipmap.img_checked_btn, 2);
            adapter.setAllSelected(true);
        } else {
            tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            adapter.setAllSelected(false);
        }
    }

    /**
     * Starts the screen with no extras.
     */
    public static void go(Context context) {
        context.startActivity(new Intent(context, FileManageActivity.class));
    }

    /**
     * Adds isSelect=true plus the path and title extras, and starts the screen for a result.
     */
    public static void go(Activity context, String path, String name, int requestCode) {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", name);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as above but without isSelect, and started without expecting a result.
     */
    public static void go(Context context, String path, String name) {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", name);
        context.startActivity(intent);
    }

    /**
     * Delegates to the four-argument form with empty path and title.
     */
    public static void go(Activity context, int requestCode) {
        FileManageActivity.go(context, "", "", requestCode);
    }

}
