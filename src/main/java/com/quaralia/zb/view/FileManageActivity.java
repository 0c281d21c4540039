/*
 * Hosts a four-tab file browser whose pages sit in a pager that cannot be swiped, so tabs change
 * only through the tab labels. A presenter built in onCreate owns the file lists and calls back
 * through the IView methods here to fill the pages, move the tab indicator and enter or leave edit
 * mode, while clicks are forwarded to it. Much of the UI state lives in view tags: the tab labels
 * carry their index 0 to 3, tvOrder and tvSelect carry 0/1 toggles, and tvSelectedCount carries
 * the running count of checked files that the handler updates.
 */
package com.quaralia.zb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.baseactivity.control.StatusViewController;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.quaralia.ui.widget.viewpager.EpointViewPager;
import com.quaralia.ui.widget.viewpager.RootViewPagerAdapter;
import com.quaralia.zb.adapter.FileManageAdapter;
import com.quaralia.zb.adapter.FileManagePagerView;
import com.quaralia.zb.impl.IFileManage;
import com.quaralia.zb.presenter.FileManagePresenter;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManageActivity extends FrmBaseActivity implements View.OnClickListener, ItemListeners.OnItemClickListener, ItemListeners.OnItemLongClickListener, IFileManage.IView
{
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

    //滚动条移动的px值
    private int slideX;

    private IFileManage.IPresenter presenter;

    private List<RootViewPagerAdapter.RootViewProvider> listViews;
    private RootViewPagerAdapter vpAdapter;

    /**
     * Receives selection changes from the page adapters, which are given this handler in
     * showFileList; arg1 is a delta added to the count kept in tvSelectedCount's tag, e.g. tag 3
     * and arg1 -1 give 2. Any negative delta also clears the select-all toggle, since unchecking
     * one file means not all are checked.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int selectedCount = (int) tvSelectedCount.getTag() + msg.arg1;
            if (msg.arg1 < 0)
            {
                tvSelect.setTag(0);
                tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            }
            tvSelectedCount.setTag(selectedCount);
            tvSelectedCount.setText(getString(R.string.myfile_selected_count, "" + selectedCount));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_filemanage_activity);
        initView();
        // initView runs before the presenter starts so the tags and listeners its callbacks and
        // the handler read are already in place.
        presenter = new FileManagePresenter(pageControl, this);
        presenter.start();
    }

    public void initView()
    {
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        // Each of the four tabs takes a quarter of the screen; on a 1080 px wide screen slideX is
        // 270, which sizes the indicator and is the step it moves per tab.
        slideX = DeviceUtil.getScreenWidth(this) / 4;

        getNbViewHolder().nbRightImages[0].setImageResource(com.quaralia.ui.R.mipmap.img_search_nav_btn);
        getNbViewHolder().nbRightImages[0].setVisibility(View.VISIBLE);
        vp.setCanSlide(false);
        viewSlide.setLayoutParams(new LinearLayout.LayoutParams(slideX, LinearLayout.LayoutParams.WRAP_CONTENT));
        tvOrder.setText(getString(R.string.myfile_reverse));
        tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
        // Tag 0 means the label currently offers reverse order; onClick flips it between 0 and 1.
        tvOrder.setTag(0);
        tvSelect.setTag(0);
        // Tab indices read back in onClick and passed to presenter.changeTab; they must match the
        // page order built in showFileList and the cases in changeTabAnim.
        tvWord.setTag(0);
        tvMedia.setTag(1);
        tvZip.setTag(2);
        tvOther.setTag(3);
        // Starting value of the handler's running total; it must be an Integer because the handler
        // casts it.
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
    public void onClick(View view)
    {
        if (view == tvWord || view == tvMedia || view == tvZip || view == tvOther)
        {
            presenter.changeTab((int) view.getTag());
        }
        else if (view == tvDelete)
        {
            showEditState();
        }
        else if (view == tvOrder)
        {
            // Only the label and icon depend on the tag; the presenter reverses the list on every
            // click either way.
            if ((int) tvOrder.getTag() == 0)
            {
                tvOrder.setTag(1);
                tvOrder.setText(getString(R.string.myfile_order));
                tvOrder.setDrawable(R.mipmap.img_positive_sequence_btn, 2, -1, -1);
            }
            else
            {
                tvOrder.setTag(0);
                tvOrder.setText(getString(R.string.myfile_reverse));
                tvOrder.setDrawable(R.mipmap.img_inverted_order_btn, 2, -1, -1);
            }
            presenter.reverseList();
        }
        else if (view == deleteBtn)
        {
            // Gathers checked files from every page, not just the visible one, so selections made
            // on several tabs are deleted together.
            List<File> allSelectList = new ArrayList<>();
            for (FileManagePagerView listView : (List<FileManagePagerView>) (List) listViews)
            {
                allSelectList.addAll(listView.getAdapter().getSelectedList());
            }
            if (allSelectList.isEmpty())
                toast(getString(R.string.myfile_delete_empty));
            else
                presenter.deleteFiles(allSelectList);
        }
        else if (view == tvSelect)
        {
            // Tag 0 means not all selected: the click stores 1 and asks to select all; tag 1
            // stores 0 and asks to clear.
            int count = (int) tvSelect.getTag();
            tvSelect.setTag(count == 0 ? 1 : 0);
            presenter.selectAll(count == 0);
        }
    }

    @Override
    public void onNbRight(View v, int position)
    {
        super.onNbRight(v, position);
        presenter.searchFile(false);
    }

    @Override
    public void onNbLeft(View v)
    {
        super.onNbLeft(v);
        cancelEditState();
    }

    @Override
    public void onBackPressed()
    {
        // The left nav button is visible only while edit state is shown, so back first leaves edit
        // mode instead of closing the screen.
        if (getNbViewHolder().nbLeft.getVisibility() == View.VISIBLE)
            cancelEditState();
        else
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK passes a picked path to the presenter; the file list
        // is refreshed after every returned result whatever its code.
        int FILE_SELECT_CODE = 1;
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK)
        {
            if (data != null && data.hasExtra("resultData"))
            {
                String filePath = data.getStringExtra("resultData");
                presenter.returnSelected(filePath);
            }
        }
        presenter.updateFiles();
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position)
    {
        presenter.clickFile(position);
    }

    @Override
    public void onItemLongClick(RecyclerView.Adapter adapter, View view, int position)
    {
        presenter.longClickFile(position);
    }

    @Override
    public void showTitle(String title)
    {
        // go overloads without a title pass an empty string, which falls back to the default title
        // here.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.myfile_title) : title);
    }

    @Override
    public void showFileList(List<List<File>> fileList, int tabPosition)
    {
        // The count shown is for the current tab only.
        tvCount.setText(getString(R.string.myfile_count, "" + fileList.get(tabPosition).size()));
        // The first call builds one pager page per list and keeps it; later calls reuse those
        // pages and only notify their adapters, so they need no more lists than the first call
        // had.
        if (vpAdapter == null)
        {
            listViews = new ArrayList<>();
            for (int i = 0; i < fileList.size(); i++)
            {
                FileManagePagerView rootView = new FileManagePagerView(pageControl);
                rootView.initAdapter(handler, fileList.get(i), this, this);
                listViews.add(rootView);
            }
            vpAdapter = new RootViewPagerAdapter(listViews);
            // Keeps every page alive off screen, e.g. 4 lists give a limit of 3, so adapters and
            // selections on other tabs survive tab changes.
            vp.setOffscreenPageLimit(fileList.size() - 1);
            vp.setAdapter(vpAdapter);
        }
        else
        {
            for (int i = 0; i < fileList.size(); i++)
            {
                ((FileManagePagerView) listViews.get(i)).getAdapter().notifyDataSetChanged();
            }
        }
        // Each page shows an empty placeholder when its list has no files and hides it otherwise.
        for (int i = 0; i < fileList.size(); i++)
        {
            StatusViewController statusViewController = ((FileManagePagerView) listViews.get(i)).getStatusControl();
            if (fileList.get(i).isEmpty())
                statusViewController.showStatus(R.mipmap.img_file_none_bg, getString(R.string.myfile_empty));
            else
                statusViewController.hideStatus();
        }
    }

    @Override
    public void showEditState()
    {
        // Swaps the nav back button for the cancel button, whose visibility onBackPressed uses as
        // the edit-mode flag.
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        pageControl.getNbBar().hideNbBack();
        rlNormal.setVisibility(View.INVISIBLE);
        tvPrompt.setVisibility(View.VISIBLE);
        rlAction.setVisibility(View.VISIBLE);
        // listViews is created only in showFileList, so edit mode needs the pages built first.
        for (FileManagePagerView listView : (List<FileManagePagerView>) (List) listViews)
        {
            listView.getAdapter().setIsEdit(true);
        }
    }

    @Override
    public void cancelEditState()
    {
        getNbViewHolder().nbLeft.setVisibility(View.GONE);
        pageControl.getNbBar().showNbBack();
        rlNormal.setVisibility(View.VISIBLE);
        tvPrompt.setVisibility(View.GONE);
        rlAction.setVisibility(View.GONE);
        for (FileManagePagerView listView : (List<FileManagePagerView>) (List) listViews)
        {
            listView.getAdapter().setIsEdit(false);
            // Clearing selections on every page keeps the adapters in line with the count tag
            // reset to 0 below.
            listView.getAdapter().setAllSelected(false);
        }
        tvSelectedCount.setTag(0);
        tvSelectedCount.setText(getString(R.string.myfile_selected_count, "0"));
        tvSelect.setTag(0);
        tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
    }

    @Override
    public void changeTabAnim(int fromTabPosition, int toTabPosition, int tabCount)
    {
        // translationXBy moves relative to the current position, so the distance is slideX times
        // the tab difference, e.g. from tab 3 to tab 1 with slideX 270 gives -540 px.
        ViewPropertyAnimator.animate(viewSlide).setDuration(200).translationXBy(this.slideX * (toTabPosition - fromTabPosition));

        tvCount.setText(getString(R.string.myfile_count, "" + tabCount));
        // All labels are reset to grey, then only the target tab turns blue.
        int textColor = getResources().getColor(R.color.text_grey), selectedColor = getResources().getColor(R.color.text_blue);
        tvWord.setTextColor(textColor);
        tvMedia.setTextColor(textColor);
        tvZip.setTextColor(textColor);
        tvOther.setTextColor(textColor);
        switch (toTabPosition)
        {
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
        // false switches without the pager's scroll animation; the indicator animation above shows
        // the motion.
        vp.setCurrentItem(toTabPosition, false);

        FileManageAdapter currentAdapter = ((FileManagePagerView) listViews.get(toTabPosition)).getAdapter();
        // In edit mode the select button is synced to the new page: its tag follows the adapter's
        // select-all state, and selectAll redraws the icon and reapplies that state to the
        // adapter.
        if (currentAdapter.getIsEdit())
        {
            tvSelect.setTag(currentAdapter.getIsSelectAll() ? 1 : 0);
            selectAll((int) tvSelect.getTag() == 0 ? false : true, toTabPosition);
        }
    }

    @Override
    public void selectAll(boolean isSelectAll, int tabPosition)
    {
        // Sets the button icon and the selection state of only the given tab's adapter.
        FileManageAdapter adapter = ((FileManagePagerView) listViews.get(tabPosition)).getAdapter();
        if (!isSelectAll)
        {
            tvSelect.setDrawable(R.mipmap.img_unchecked_btn, 2);
            adapter.setAllSelected(false);
        }
        else
        {
            tvSelect.setDrawable(R.mipmap.img_checked_btn, 2);
            adapter.setAllSelected(true);
        }
    }

    /**
     * 跳入文件
     * @param context
     */
    public static void go(Context context)
    {
        // Opens in browse mode without path, title or isSelect extras and expects no result.
        Intent intent = new Intent(context, FileManageActivity.class);
        context.startActivity(intent);
    }

    public static void go(Activity activity, int requestCode)
    {
        // Picking variants fill an empty path and title so the default title is used.
        go(activity, "", "", requestCode);
    }

    public static void go(Fragment fragment, int requestCode)
    {
        go(fragment, "", "", requestCode);
    }

    public static void go(Context context, String path, String title)
    {
        Intent intent = new Intent(context, FileManageActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    public static void go(Activity activity, String path, String title, int requestCode)
    {
        Intent intent = new Intent(activity, FileManageActivity.class);
        // isSelect true is added only by the overloads that start for a result.
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void go(Fragment fragment, String path, String title, int requestCode)
    {
        Intent intent = new Intent(fragment.getContext(), FileManageActivity.class);
        intent.putExtra("isSelect", true);
        intent.putExtra("path", path);
        intent.putExtra("title", title);
        // Starting through the fragment delivers the result to the fragment's onActivityResult
        // rather than the host activity's.
        fragment.startActivityForResult(intent, requestCode);
    }
}
