/*
 * Shows the chosen people in a RecyclerView, one row each with name, department, avatar and a
 * delete button. The button removes the row from the list passed in, and when the shared picker
 * state has no selected users left, it asks the host ChooseOrderActivity to reset its view.
 */
package com.quaralia.dl.widget.chooseperson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.app.AppConfig;
import com.quaralia.core.util.image.AvatarLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

public class ChooserPersonOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<Map<String, String>> dataList;
	private Context context;
	
	/**
	 * The context must be a ChooseOrderActivity, because the delete handler casts it to call
	 * resetView. The list is kept by reference, so deletes change the caller's list.
	 */
	public ChooserPersonOrderAdapter(Context context, List<Map<String, String>> list) {
		this.dataList = list;
		this.context = context;
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View item = LayoutInflater.from(context).inflate(R.layout.wpl_choose_order_adapter, parent, false);
		ChooserPersonOrderAdapter.OrderHolder holder = new ChooserPersonOrderAdapter.OrderHolder(item);
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read at click time, not when the holder is created, because
				// recycled holders show different rows over time.
				dataList.remove(holder.getLayoutPosition());
				// A full refresh rebinds every row, so the row that is now last gets its last-row
				// divider.
				notifyDataSetChanged();
				// The check uses the shared ChooseUtil user list, not this adapter's dataList.
				if (ChooseUtil.getInstance().selectedUserList.size() <= 0) {
					((ChooseOrderActivity)context).resetView();
				}
				
			}
		});
		return holder;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Map<String, String> map = dataList.get(position);
		ChooserPersonOrderAdapter.OrderHolder orderHolder = (ChooserPersonOrderAdapter.OrderHolder)holder;
		orderHolder.nameTv.setText(map.get("displayname"));
		// The department line is shown only when the entry has an "ouname".
		if (map.containsKey("ouname")) {
			orderHolder.titleTv.setText(map.get("ouname"));
		} else {
			orderHolder.titleTv.setVisibility(View.GONE);
		}
		
		// The delete button is hidden for users that may not be removed and shown for all others.
		if (ChooseUtil.getInstance().userIsUnableSelect(map.get("userguid"))) {
			orderHolder.deleteBtn.setVisibility(View.GONE);
		} else {
			orderHolder.deleteBtn.setVisibility(View.VISIBLE);
		}
		//列表最后一行 无分割线
		if (position == getItemCount() - 1) {
			orderHolder.line.setVisibility(View.GONE);
			orderHolder.lastline.setVisibility(View.VISIBLE);
		} else {
			orderHolder.line.setVisibility(View.VISIBLE);
			orderHolder.lastline.setVisibility(View.GONE);
		}
		// Passes the display name along with the resolved photo URL, so the loader can fill the
		// text avatar view as well as the image view.
		AvatarLoader.loadAvatar(orderHolder.headIv, orderHolder.headTv, map.get("displayname"), AppConfig.getInstance().resolveUrl(map.get("photourl")));
	}
	
	@Override
	public int getItemCount() {
		return dataList.size();
	}
	
	/**
	 * Holds the row's views, each looked up once when the row is inflated.
	 */
	private class OrderHolder extends RecyclerView.ViewHolder {
		public TextView nameTv;
		public TextView titleTv;
		public TextView headTv;
		public RoundedImageView headIv;
		public Button deleteBtn;
		public View line;
		public View lastline;
		
		private OrderHolder(View itemView) {
			super(itemView);
			//昵称
			nameTv = itemView.findViewById(R.id.choose_person_name_tv);
			//部门
			titleTv = itemView.findViewById(R.id.choose_person_title_tv);
			//文字头像
			headTv = itemView.findViewById(R.id.choose_head_tv);
			//图片头像
			headIv = itemView.findViewById(R.id.choose_head_iv);
			//删除按钮
			deleteBtn = itemView.findViewById(R.id.choose_person_delete_btn);
			//横线
			line = itemView.findViewById(R.id.choose_person_line);
			//最后一行的横线
			lastline = itemView.findViewById(R.id.choose_person_lastline);
		}
	}
}
