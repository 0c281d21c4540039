/*
 * Feeds an expandable list in which each group row is a map of string fields and each child row is
 * a map from a parallel list of lists, indexed by the same group position. Group rows show a name,
 * a count tip and an arrow that rotates when expanded; child rows show a name, an optional
 * subtitle and an avatar. Every row view is tagged on each bind with its group and child
 * positions, using -1 as the child for group rows, so click handlers can recover them. When
 * isPublic is false, the last child of each group gets a distinct look with a fixed image.
 */
package com.quaralia.dl.adapter;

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

/**
 * 群组信息、联系人信息通用的ExpandableListView adapter
 *
 */
public class GroupExpandableAdapter extends BaseExpandableListAdapter {

    private List<Map<String, String>> groupList;// 组list
    private List<List<Map<String, String>>> memberList;// 成员list
    private Context context;
    /**
     * When false, getChildView gives the last child of every group the blue-text, fixed-image
     * look; when true, every child is drawn as an ordinary member.
     */
    private boolean isPublic = false;

    public GroupExpandableAdapter(Context mcontext,
                                  List<Map<String, String>> groupList,
                                  List<List<Map<String, String>>> memberList, boolean ispublic) {
        this.context = mcontext;
        this.groupList = groupList;
        this.memberList = memberList;
        this.isPublic = ispublic;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null member list gives zero children for every group, but a non-null list must hold
        // one inner list per group, or get throws for the missing index.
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
        // Child ids restart at zero in each group, so they are unique only within one group;
        // hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Group rows reuse the simple text layout, with the left image used as the expand
            // arrow. The right image is hidden only at inflation, because recycled views keep that
            // state.
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_simple_adapter, parent, false);
            holder = new GroupViewHolder(convertView);
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.ivRight.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The position tags are set on every bind, not just at inflation, because a recycled view
        // may now show a different group; a tag2 of -1 marks a group row.
        convertView.setTag(com.quaralia.ui.R.id.tag1, groupPosition);
        convertView.setTag(com.quaralia.ui.R.id.tag2, -1);

        Map<String, String> map = groupList.get(groupPosition);
        holder.tvTip.setText(map.get("addresscount"));
        holder.text.setText(map.get("groupname"));
        // The arrow sits at 0 degrees when collapsed and turns 90 degrees when expanded.
        ViewHelper.setRotation(holder.ivArrow, isExpanded ? 90 : 0);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wpl_text_photo_adapter, parent, false);
            holder = new MemberViewHolder(convertView);
            holder.tvDatetime.setVisibility(View.GONE);
            holder.tvTip.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        // As with groups, the tags are refreshed on every bind; here tag2 holds the child index
        // within its group.
        convertView.setTag(com.quaralia.ui.R.id.tag1, groupPosition);
        convertView.setTag(com.quaralia.ui.R.id.tag2, childPosition);

        Map<String, String> dataMap = getChild(groupPosition, childPosition);
        holder.tvTitle.setText(dataMap.get("objectname"));
        // A missing title becomes empty text, which the check below then treats as having no
        // subtitle.
        holder.tvContent.setText(dataMap.get("title") == null ? "" : dataMap.get("title"));
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)holder.tvTitle.getLayoutParams();
        // With no subtitle, the title is centred vertically (bias 0.5); otherwise it is pinned to
        // the top (bias 0) so the subtitle fits below. Both branches set visibility and bias
        // explicitly because a recycled view may carry the other state.
        if (TextUtils.isEmpty(holder.tvContent.getText())) {
            holder.tvContent.setVisibility(View.GONE);
            params.verticalBias = 0.5f;
        } else {
            holder.tvContent.setVisibility(View.VISIBLE);
            params.verticalBias = 0f;
        }
        // Setting the params back on the view is what applies the changed bias.
        holder.tvTitle.setLayoutParams(params);
        // In a non-public list, the last child of each group gets blue text, the bottom line and a
        // fixed image. Every other row, and every row when isPublic is true, gets black text, the
        // normal line and an avatar. Both branches reset both lines and the colour because
        // recycled views may carry the other look.
        if (isLastChild && !isPublic) {
            holder.line.setVisibility(View.GONE);
            holder.lastline.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.text_blue));
            holder.ivHead.setImageResource(com.quaralia.ui.R.mipmap.img_im_addperson_bg);
        } else {
            holder.line.setVisibility(View.VISIBLE);
            holder.lastline.setVisibility(View.GONE);
            holder.tvTitle.setTextColor(context.getResources().getColor(R.color.black));
            // The stored photourl is passed through the app config before loading, and the object
            // name is handed to the avatar loader along with it.
            String photoUrl = AppConfig.getInstance().getAbsoluteUrl(dataMap.get("photourl"));
            AvatarLoader.loadAvatar(holder.ivHead, holder.tvHead, dataMap.get("objectname"), photoUrl);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of one group row so recycled views skip the findViewById lookups.
     */
    class GroupViewHolder {
        TextView text;
        ImageView ivArrow;
        ImageView ivRight;
        TextView tvTip;
        GroupViewHolder(View view) {
            text = (TextView) view.findViewById(com.quaralia.ui.R.id.tv_text);
            ivArrow = (ImageView) view.findViewById(R.id.iv_left);
            ivRight = (ImageView) view.findViewById(R.id.iv_right);
            tvTip = (TextView) view.findViewById(R.id.tv_tips);
        }
    }

    /**
     * Caches the views of one member row; the date and tip views are looked up so getChildView can
     * hide them at inflation.
     */
    class MemberViewHolder {
        ConstraintLayout cl;
        ImageView ivOverhead;
        RoundedImageView ivHead;
        TextView tvTitle;
        TextView tvContent;
        TextView tvDatetime;
        TextView tvHead;
        TextView tvTip;
        LinearLayout line;
        LinearLayout lastline;
        MemberViewHolder(View view) {
            line = (LinearLayout) view.findViewById(R.id.ll_line);
            lastline = (LinearLayout) view.findViewById(R.id.ll_lastline);
            cl = (ConstraintLayout) view.findViewById(R.id.lay_root);
            ivHead = (RoundedImageView) view.findViewById(R.id.iv_head);
            ivOverhead = (ImageView) view.findViewById(R.id.iv_overhead);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvDatetime = (TextView) view.findViewById(R.id.tv_datetime);
            tvHead = (TextView) view.findViewById(R.id.tv_head);
            tvTip = (TextView) view.findViewById(R.id.tv_tips);
        }
    }
}
