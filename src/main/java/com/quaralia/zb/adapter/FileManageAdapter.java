/*
 * Shows a list of File objects as RecyclerView rows with the file name, last-modified date, size
 * and a type icon. In edit mode, tapping a row adds it to or removes it from a selection list
 * instead of passing the click on. Selection lives in selectedList plus the isEdit and isSelectAll
 * flags, which setIsEdit, setSelected and setAllSelected change before rebinding through
 * notifyDataSetChanged. Each selection change is reported through the Handler as a message whose
 * arg1 carries a count change (+1, -1, the difference after select-all) or 0 after a reset.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.TimeUtil;
import com.quaralia.core.util.file.FileOpenUtil;
import com.quaralia.ui.widget.listener.ItemListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileManageAdapter extends RecyclerView.Adapter<FileManageAdapter.MsgViewHolder> {

	private Context context;
	private List<File> dataList;
	private ItemListeners.OnItemClickListener listener;
	private ItemListeners.OnItemLongClickListener longClickListener;
	/**
	 * Files checked in edit mode. Lookups use List.contains, so matching goes by File.equals,
	 * which compares paths. The list is emptied whenever edit mode is switched.
	 */
	private List<File> selectedList = new ArrayList<>();
	private boolean isEdit = false;
	/**
	 * Set only by setAllSelected and cleared by any single deselect or mode switch; checking rows
	 * one by one never sets it back to true, even when every row ends up checked.
	 */
	private boolean isSelectAll = false;
	/**
	 * Receiver of selection-count messages; when it is null, showSelectCount sends nothing.
	 */
	private Handler handler;

	class MsgViewHolder extends RecyclerView.ViewHolder {
		ImageView ivHead, ivCheck;
		RelativeLayout rlRoot;
		TextView tvTitle, tvContent;
		LinearLayout line, lastline;

		MsgViewHolder(View view) {
			super(view);
			line = view.findViewById(R.id.ll_line);
			lastline = view.findViewById(R.id.ll_lastline);
			rlRoot = view.findViewById(R.id.rl_root);
			ivHead = view.findViewById(R.id.iv_head);
			ivCheck = view.findViewById(R.id.iv_check);
			tvTitle = view.findViewById(R.id.tv_title);
			tvContent = view.findViewById(R.id.tv_content);
		}
	}

	public FileManageAdapter(Context context, Handler handler, List<File> dataList) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
	}

	@Override
	public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.wpl_filemanage_adapter, parent, false);
		final MsgViewHolder holder = new MsgViewHolder(view);
		// Listeners are attached once per holder, so the row index is read from the tag written in
		// onBindViewHolder rather than captured here; that keeps it right after the holder is
		// rebound to another row.
		holder.rlRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				if (isEdit) {
					// In edit mode only this holder's check icon is updated, with no rebind, and
					// the owner is sent -1 for a removal or +1 for an addition.
					if (selectedList.contains(dataList.get(position))) {
						holder.ivCheck.setImageResource(R.mipmap.img_unchecked_btn);
						selectedList.remove(dataList.get(position));
						isSelectAll = false;
						showSelectCount(-1);
					} else {
						holder.ivCheck.setImageResource(R.mipmap.img_checked_btn);
						selectedList.add(dataList.get(position));
						showSelectCount(1);
					}
				} else {
					if (listener != null) {
						listener.onItemClick(FileManageAdapter.this, v, position);
					}
				}
			}
		});

		// Consumes the long press only outside edit mode and only when a listener is set;
		// returning false leaves the event unhandled.
		holder.rlRoot.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (isEdit) {
					return false;
				}
				if (longClickListener != null) {
					longClickListener.onItemLongClick(FileManageAdapter.this, v, (Integer) v.getTag());
					return true;
				}
				return false;
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(MsgViewHolder holder, int position) {
		// Must be rewritten on every bind because holders are recycled and both click listeners
		// read it.
		holder.rlRoot.setTag(position);
		File file = dataList.get(position);
		holder.tvTitle.setText(file.getName());
		String date = TimeUtil.format(new Date(file.lastModified()), TimeUtil.DATE_PATTERN);
		holder.tvContent.setText(date + " | " + FileOpenUtil.formatSize(file.length()));

		// A result of 0 means no icon was found for the file name, so the default drawable is
		// used.
		int icon = FileOpenUtil.getFileIcon(context, file.getName());
		if (icon == 0) {
			icon = R.drawable.img_default;
		}
		holder.ivHead.setImageResource(icon);

		// Only the final row swaps the regular divider for lastline.
		if (position == getItemCount() - 1) {
			holder.line.setVisibility(View.GONE);
			holder.lastline.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
			holder.lastline.setVisibility(View.GONE);
		}

		// The check mark is rebuilt from selectedList on each bind, so a recycled holder never
		// keeps another row's state.
		if (isEdit) {
			holder.ivCheck.setVisibility(View.VISIBLE);
			if (selectedList.contains(file)) {
				holder.ivCheck.setImageResource(R.mipmap.img_checked_btn);
			} else {
				holder.ivCheck.setImageResource(R.mipmap.img_unchecked_btn);
			}
		} else {
			holder.ivCheck.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	public void setItemclickListener(ItemListeners.OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setItemLongclickListener(ItemListeners.OnItemLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	/**
	 * Every switch, into or out of edit mode, starts from an empty selection and sends 0 so the
	 * owner's counter can reset.
	 */
	public void setIsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		selectedList.clear();
		isSelectAll = false;
		notifyDataSetChanged();
		showSelectCount(0);
	}

	public boolean getIsEdit() {
		return isEdit;
	}

	public boolean getIsSelectAll() {
		return isSelectAll;
	}

	/**
	 * No duplicate check is made, so calling this twice for one position puts the file in the list
	 * twice; the message carries 0, not +1.
	 */
	public void setSelected(int position) {
		File file = dataList.get(position);
		selectedList.add(file);
		notifyDataSetChanged();
		showSelectCount(0);
	}

	/**
	 * Returns early when the flag already matches. Outside edit mode it only records the flag and
	 * empties the list. Example: with 10 rows and 3 selected, selecting all gives oldSize 3 and a
	 * new size of 10, so 7 is sent; clearing all 10 sends -10.
	 */
	public void setAllSelected(boolean select) {
		if (isSelectAll == select) {
			return;
		}
		isSelectAll = select;
		if (!isEdit) {
			selectedList.clear();
			return;
		}
		if (select && selectedList.size() == getItemCount()) {
			return;
		}
		if (!select && selectedList.size() == 0) {
			return;
		}
		// 重置
		int oldSize = selectedList.size();
		selectedList.clear();
		if (select) {// 全选操作
			selectedList.addAll(dataList);
		}
		notifyDataSetChanged();

		int selectCount = selectedList.size() - oldSize;
		showSelectCount(selectCount);
	}

	/**
	 * Returns the live list, so changes made by the caller appear in the check marks on the next
	 * bind.
	 */
	public List<File> getSelectedList() {
		return selectedList;
	}

	/**
	 * The message type is always 0, with the count change in arg1.
	 */
	private void showSelectCount(int count) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.arg1 = count;
			handler.sendMessage(msg);
		}
	}
}
