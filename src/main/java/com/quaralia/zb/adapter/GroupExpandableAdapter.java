/*
 * Feeds an ExpandableListView with groups and members, each held as a String map. Group rows read
 * "groupname" and "addresscount", and member rows read "objectname", "title" and "photourl".
 * memberList runs parallel to groupList, so memberList.get(i) holds the members of group i. Both
 * row kinds store their positions in the tag1 and tag2 view tags, with -1 in tag2 for a group row,
 * so listeners can tell the two apart. When isPublic is false, the last child of each group is
 * drawn as an add-person row instead of a member.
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
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.Map;

public class GroupExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Map<String, String>> groupList;
	private List<List<Map<String, String>>> memberList;
	private boolean isPublic;

	public GroupExpandableAdapter(Context context, List<Map<String, String>> groupList,
								  List<List<Map<String, String>>> memberList, boolean isPublic) {
		this.context = context;
		this.groupList = groupList;
		this.memberList = memberList;
		this.isPublic = isPublic;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null memberList makes every group report zero children, and getChild then returns
		// null.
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
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat from group to group because they are only the child index, and
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		// The arrow and right icon are set only at inflation because they are the same for every
		// group row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_simple_adapter, parent, false);
			groupViewHolder = new GroupViewHolder(convertView);
			groupViewHolder.ivArrow.setVisibility(View.VISIBLE);
			groupViewHolder.ivRight.setVisibility(View.GONE);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		convertView.setTag(com.quaralia.ui.R.id.tag1, groupPosition);
		// -1 marks a group row; child rows store their child index in this tag.
		convertView.setTag(com.quaralia.ui.R.id.tag2, -1);
		// 赋值
		groupViewHolder.tvTip.setText(groupList.get(groupPosition).get("addresscount"));
		groupViewHolder.text.setText(groupList.get(groupPosition).get("groupname"));
		// Rotated 90 degrees when expanded and 0 when collapsed. The angle is set on every bind
		// because a recycled view keeps the last one.
		ViewHelper.setRotation(groupViewHolder.ivArrow, isExpanded ? 90f : 0f);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
							 ViewGroup parent) {
		MemberViewHolder memberViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false);
			memberViewHolder = new MemberViewHolder(convertView);
			// init
			memberViewHolder.tvDatetime.setVisibility(View.GONE);
			memberViewHolder.tvTip.setVisibility(View.GONE);
			convertView.setTag(memberViewHolder);
		} else {
			memberViewHolder = (MemberViewHolder) convertView.getTag();
		}

		convertView.setTag(com.quaralia.ui.R.id.tag1, groupPosition);
		convertView.setTag(com.quaralia.ui.R.id.tag2, childPosition);

		Map<String, String> user = getChild(groupPosition, childPosition);
		String userName = user.get("objectname");
		memberViewHolder.tvTitle.setText(userName);
		String title = user.get("title");
		// A missing title becomes empty text. The subtitle is then hidden and verticalBias 0.5
		// centres the title; otherwise bias 0 pins the title to the top above the subtitle. Both
		// branches set the bias because recycled rows keep the old value.
		memberViewHolder.tvContent.setText(null == title ? "" : title);
		if (TextUtils.isEmpty(memberViewHolder.tvContent.getText())) {
			memberViewHolder.tvContent.setVisibility(View.GONE);
			ConstraintLayout.LayoutParams mLayoutParams =
					(ConstraintLayout.LayoutParams) memberViewHolder.tvTitle.getLayoutParams();
			mLayoutParams.verticalBias = 0.5f;
			memberViewHolder.tvTitle.setLayoutParams(mLayoutParams);
		} else {
			memberViewHolder.tvContent.setVisibility(View.VISIBLE);
			ConstraintLayout.LayoutParams mLayoutParams =
					(ConstraintLayout.LayoutParams) memberViewHolder.tvTitle.getLayoutParams();
			mLayoutParams.verticalBias = 0f;
			memberViewHolder.tvTitle.setLayoutParams(mLayoutParams);
		}

		// For a non-public list, the last child gets a blue title and a fixed add-person image and
		// loads no avatar. Every other row resets the colour to black and loads the avatar, which
		// recycled views need.
		if (isLastChild && !isPublic) {
			memberViewHolder.line.setVisibility(View.GONE);
			memberViewHolder.lastline.setVisibility(View.VISIBLE);
			memberViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.text_blue));
			memberViewHolder.ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_im_addperson_bg);
		} else {
			memberViewHolder.line.setVisibility(View.VISIBLE);
			memberViewHolder.lastline.setVisibility(View.GONE);
			memberViewHolder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));

			// The stored "photourl" is expanded by getFullUrl, then passed with both head views
			// and the member name to AvatarLoader.
			String photoUrl = AppConfig.getInstance().getFullUrl(user.get("photourl"));
			AvatarLoader.loadAvatar(memberViewHolder.ivHead, memberViewHolder.tvHead, user.get("objectname"), photoUrl);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		TextView text, tvTip;
		ImageView ivArrow, ivRight;

		GroupViewHolder(View view) {
			text = view.findViewById(com.quaralia.ui.R.id.tv_text);
			ivArrow = view.findViewById(R.id.iv_left);
			ivRight = view.findViewById(R.id.iv_right);
			tvTip = view.findViewById(R.id.tv_tips);
		}
	}

	class MemberViewHolder {
		RoundedImageView ivHead;
		ImageView ivOverhead;
		TextView tvTitle, tvContent, tvDatetime, tvHead, tvTip;
		LinearLayout line, lastline;
		ConstraintLayout cl;

		MemberViewHolder(View view) {
			line = view.findViewById(R.id.ll_line);
			lastline = view.findViewById(R.id.ll_lastline);
			cl = view.findViewById(R.id.lay_root);
			ivHead = view.findViewById(R.id.iv_head);
			ivOverhead = view.findViewById(R.id.iv_overhead);

			tvTitle = view.findViewById(R.id.tv_title);
			tvContent = view.findViewById(R.id.tv_content);
			tvDatetime = view.findViewById(R.id.tv_datetime);
			tvHead = view.findViewById(R.id.tv_head);
			tvTip = view.findViewById(R.id.tv_tips);
		}
	}
}
