/*
 * Feeds an expandable list where each group row comes from a map in groupList and its children
 * come from the list at the same index in memberList. Group rows show the title and a child count,
 * with an arrow turned by the expanded state. Child rows show a name, an introduction and a head
 * image; group index 1 uses room fields and its own default image, and other groups use group
 * fields. Both row kinds reuse inflated views through holder objects stored in the view tag.
 */
package com.quaralia.zb.adapter;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.application.FrmApplication;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ChatGroupExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Map<String, String>> groupList;
	private List<List<Map<String, String>>> memberList;

	public ChatGroupExpandableAdapter(Context context, List<Map<String, String>> groupList, List<List<Map<String, String>>> memberList) {
		this.context = context;
		this.groupList = groupList;
		this.memberList = memberList;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null member list means no children for any group; otherwise groupList and memberList
		// are indexed in parallel and need the same length.
		return memberList == null ? 0 : memberList.get(groupPosition).size();
	}

	@Override
	public Map<String, String> getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Map<String, String> getChild(int groupPosition, int childPosition) {
		return memberList == null ? null : memberList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_simple_adapter, parent, false);
			viewHolder = new GroupViewHolder(convertView);
			// Visibility set only at inflation persists across reuse because no bind step changes
			// it.
			viewHolder.ivArrow.setVisibility(View.VISIBLE);
			viewHolder.ivRight.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		viewHolder.tvTip.setText("" + memberList.get(groupPosition).size());
		viewHolder.text.setText(groupList.get(groupPosition).get("title"));
		// The arrow is rotated 90 degrees while the group is expanded and back to 0 when it is
		// collapsed.
		ViewHelper.setRotation(viewHolder.ivArrow, isExpanded ? 90f : 0f);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MemberViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false);
			viewHolder = new MemberViewHolder(convertView);
			viewHolder.tvDatetime.setVisibility(View.GONE);
			viewHolder.tvTip.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MemberViewHolder) convertView.getTag();
		}
		Map<String, String> map = getChild(groupPosition, childPosition);
		// Group index 1 reads "roomname" and any other group reads "groupname"; a missing value
		// shows as empty text.
		String title = map.get(groupPosition == 1 ? "roomname" : "groupname");
		if (title == null) {
			title = "";
		}

		String content = map.get("introduction");
		if (content == null) {
			content = "";
		}

		String photo = map.get("photourl");

		viewHolder.tvTitle.setText(title);
		viewHolder.tvContent.setText(content);

		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) viewHolder.tvTitle.getLayoutParams();
		// Without an introduction the content line is hidden and bias 0.5 centers the title
		// vertically; with one, bias 0 pins the title to the top above it.
		if (TextUtils.isEmpty(content)) {
			viewHolder.tvContent.setVisibility(View.GONE);
			lp.verticalBias = 0.5f;
		} else {
			viewHolder.tvContent.setVisibility(View.VISIBLE);
			lp.verticalBias = 0f;
		}
		viewHolder.tvTitle.setLayoutParams(lp);
		viewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
		int res = groupPosition == 1 ? R.mipmap.img_group_head_bg : R.mipmap.img_flock_head_bg;
		if (TextUtils.isEmpty(photo)) {
			// Cancelling first keeps an earlier load started for this reused image view from
			// replacing the default picture when it finishes.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivHead);
			viewHolder.ivHead.setImageResource(res);
		} else {
			ImageLoader.getInstance().displayImage(photo, viewHolder.ivHead, FrmApplication.getImageOptions(res));
		}
		// Only the last child of a group shows the end divider instead of the inner line.
		if (childPosition == getChildrenCount(groupPosition) - 1) {
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.lastline.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.lastline.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class MemberViewHolder {
		LinearLayout line;
		LinearLayout lastline;
		ConstraintLayout cl;
		RoundedImageView ivHead;
		ImageView ivOverhead;
		TextView tvTitle;
		TextView tvContent;
		TextView tvDatetime;
		TextView tvTip;

		MemberViewHolder(View view) {
			line = (LinearLayout) view.findViewById(R.id.ll_line);
			lastline = (LinearLayout) view.findViewById(R.id.ll_lastline);
			cl = (ConstraintLayout) view.findViewById(R.id.lay_root);
			ivHead = (RoundedImageView) view.findViewById(R.id.iv_head);
			ivOverhead = (ImageView) view.findViewById(R.id.iv_overhead);
			tvTitle = (TextView) view.findViewById(R.id.tv_title);
			tvContent = (TextView) view.findViewById(R.id.tv_content);
			tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
			tvTip = (TextView) view.findViewById(R.id.tv_tips);

		}
	}

	class GroupViewHolder {
		ImageView ivArrow;
		ImageView ivRight;
		TextView text;
		TextView tvTip;

		GroupViewHolder(View view) {
			text = (TextView) view.findViewById(com.quaralia.ui.R.id.tv_text);
			ivArrow = (ImageView) view.findViewById(R.id.iv_left);
			ivRight = (ImageView) view.findViewById(R.id.iv_right);
			tvTip = (TextView) view.findViewById(R.id.tv_tips);
		}
	}

}
