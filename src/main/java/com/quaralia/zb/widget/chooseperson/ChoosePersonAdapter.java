/*
 * A RecyclerView adapter for a mixed list of department and person rows, each a string map whose
 * keys decide its row type. Binding takes each row's checked and selectable state from the
 * ChooseUtil singleton. The tap handlers flip checkboxes, adjust a running checkedCount and report
 * position, new state and count to the CheckBoxChangeListener. A tap on the body of an unchecked
 * department row goes to the item-click listener. A person row's subtitle is built by filling a
 * template from the row's fields.
 */
package com.quaralia.zb.widget.chooseperson;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.AppConfig;
import com.quaralia.core.util.image.AvatarLoader;
import com.quaralia.ui.widget.listener.ItemListeners;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import java.util.Map;

public class ChoosePersonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * View-type codes returned by getItemViewType. The activity compares against ITEM_TYPE_USER to
     * filter callbacks.
     */
    public static final int ITEM_TYPE_DEPT = 0;
    public static final int ITEM_TYPE_USER = 1;

    private List<Map<String, String>> dataList;
    private Context context;

    private String contentModel = "{title}";//列表显示内容的模版，目前可用的参数包括{baseouname},{ouname},{title}
    private boolean canOuSelected = true;//是否可以选部门
    private ItemListeners.OnItemClickListener clickListener;
    private CheckBoxChangeListener changeListener;
    /**
     * Only the tap handlers change this count, and rebinding never recomputes it, so it counts
     * checks minus unchecks made through this adapter.
     */
    private int checkedCount = 0;
    /**
     * Holds the most recently tapped person checkbox view rather than a position. Single-select
     * mode uses it to uncheck the previous choice.
     */
    private CheckBox lastCheckedView;

    public ChoosePersonAdapter( Context context, List<Map<String, String>> list )
    {
        this.dataList = list;
        this.context = context;
    }

    /**
     * A null template hides the subtitle row entirely, as shown in onBindViewHolder.
     */
    public ChoosePersonAdapter( Context context, List<Map<String, String>> list,
                                String contentModel)
    {
        this.dataList = list;
        this.context = context;
        this.contentModel = contentModel;

    }

    public void setCanOuSelected( boolean canOuSelected )
    {
        this.canOuSelected = canOuSelected;
    }

    public void setChangeListener( CheckBoxChangeListener changeListener )
    {
        this.changeListener = changeListener;
    }

    @Override
    public int getItemViewType( int position )
    {
        Map<String, String> map = dataList.get(position);
        // Any map with a "userguid" or "sequenceid" key is a person. For example
        // {"ouguid":"x","ouname":"Sales"} has neither key and becomes a department row.
        return map.containsKey("userguid") || map.containsKey("sequenceid") ? ITEM_TYPE_USER : ITEM_TYPE_DEPT;
    }

    public Map<String, String> getItem(int position){
        return dataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        RecyclerView.ViewHolder viewHolder;

        // Listeners are attached once, when the holder is created. Each one reads
        // holder.getLayoutPosition() at click time, because the holder is rebound to other rows as
        // it scrolls.
        if(viewType == ITEM_TYPE_DEPT){
            View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_ou_adapter, parent, false);
            RecyclerView.ViewHolder holder = viewHolder = new OuViewHolder(view);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // The row body opens a department only while it is unchecked, so a checked
                    // department cannot be navigated into.
                    if(clickListener != null && !((OuViewHolder)holder).ouCheckBox.isChecked()) {
                        clickListener.onItemClick(ChoosePersonAdapter.this, view, holder.getLayoutPosition());
                    }
                }
            });
            ((OuViewHolder)viewHolder).ouCheckBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // Without a change listener the department checkbox does not toggle at all.
                    // Example: unchecked with checkedCount 2 gives count 3, a grey name and a
                    // callback of (position, true, 3).
                    if(changeListener != null){
                        boolean isChecked = ((OuViewHolder)holder).ouCheckBox.isChecked();
                        if(!isChecked){
                            checkedCount++;
                            ((OuViewHolder)holder).ouNameTv.setTextColor(Color.LTGRAY);
                        }
                        else{
                            checkedCount--;
                            ((OuViewHolder)holder).ouNameTv.setTextColor(Color.BLACK);
                        }
                        ((OuViewHolder)holder).ouCheckBox.setChecked(!isChecked);

                        changeListener.onCheckedChanged(holder.getLayoutPosition(), !isChecked, checkedCount);
                    }

                }
            });
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.wpl_choose_person_adapter, parent, false);
            RecyclerView.ViewHolder holder = viewHolder = new UserViewHolder(view);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    CheckBox cb = ((UserViewHolder) holder).userCheckBox;
                    // Rows marked as not selectable have their checkbox disabled during binding,
                    // so taps on them do nothing.
                    if(!cb.isEnabled()){
                        return;
                    }
                    boolean isChecked = cb.isChecked();
                    if(isChecked){
                        cb.setChecked(false);
                        checkedCount--;
                    }else{
                        cb.setChecked(true);
                        checkedCount++;
                        // In single-select mode, checking a new person unchecks the previously
                        // tapped checkbox. Only the view changes here, and the listener is not
                        // told about that uncheck.
                        if(ChooseUtil.getInstance().singleSelect && lastCheckedView != null && lastCheckedView != cb){
                            lastCheckedView.setChecked(false);
                        }
                    }
                    // This is updated on unchecks too, so after an uncheck the next check has no
                    // other box to clear.
                    lastCheckedView = cb;
                    if(changeListener != null)
                        changeListener.onCheckedChanged(holder.getLayoutPosition(), !isChecked, checkedCount);
                }
            });
            ((UserViewHolder)viewHolder).userCheckBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    // A direct tap on the checkbox has already been toggled by the widget itself.
                    // The toggle is undone and the tap handled as one on the row, so checkedCount
                    // and the single-select clearing apply to it as well.
                    ((UserViewHolder) holder).userCheckBox.toggle();
                    holder.itemView.callOnClick();
                }
            });
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position )
    {
        Map<String, String> data = dataList.get(position);
        if(viewHolder instanceof OuViewHolder){
            OuViewHolder ouViewHolder = (OuViewHolder) viewHolder;
            if(getItemViewType(position) == ITEM_TYPE_DEPT){
                ouViewHolder.ouNameTv.setText(data.get("ouname"));
                ouViewHolder.ouCountTv.setText(data.get("usercount"));
                // The checked state and the grey name colour both come from ChooseUtil's record
                // for this department's ouguid.
                ouViewHolder.ouCheckBox.setChecked(ChooseUtil.getInstance().ouIsSelected(data.get("ouguid")));

                if(ouViewHolder.ouCheckBox.isChecked()){
                    ouViewHolder.ouNameTv.setTextColor(Color.LTGRAY);
                }else{
                    ouViewHolder.ouNameTv.setTextColor(Color.BLACK);
                }
                // The department checkbox area is hidden in single-select mode or when departments
                // may not be chosen.
                if(ChooseUtil.getInstance().singleSelect || !canOuSelected){
                    ouViewHolder.ouCheckBtn.setVisibility(View.GONE);
                }
            }
        }else{
            UserViewHolder userViewHolder = (UserViewHolder) viewHolder;

            userViewHolder.userNameTv.setText(data.get("displayname"));
            // The unable-select check below overrides the stored selection: such a user shows
            // unchecked, and the checkbox is disabled and invisible.
            userViewHolder.userCheckBox.setChecked(ChooseUtil.getInstance().userIsSelected(data.get("userguid")));
            if(ChooseUtil.getInstance().userIsUnableSelect(data.get("userguid"), data.get("sequenceid"))){
                userViewHolder.userCheckBox.setChecked(false);
                userViewHolder.userCheckBox.setEnabled(false);
                userViewHolder.userCheckBox.setVisibility(View.INVISIBLE);
            }else{
                userViewHolder.userCheckBox.setEnabled(true);
                userViewHolder.userCheckBox.setVisibility(View.VISIBLE);
            }
            if(contentModel == null){
                userViewHolder.titleTv.setVisibility(View.GONE);
            }else{
                // Missing fields become empty strings. For example, with the template
                // "{ouname}-{title}", ouname "Sales" and no title, the result is "Sales-", and the
                // trailing dash is stripped below to give "Sales".
                String content = contentModel.replace("{baseouname}", data.get("baseouname") == null ? "" : data.get("baseouname"))
                        .replace("{ouname}", data.get("ouname") == null ? "" : data.get("ouname"))
                        .replace("{title}", data.get("title") == null ? "" : data.get("title"));
                // At most one leading and one trailing dash are removed. A result of "-" becomes
                // empty and falls back to the title, and if the title is missing too, the subtitle
                // is hidden.
                if(content.startsWith("-")){
                    content = content.substring(1);
                }
                if(content.endsWith("-")){
                    content = content.substring(0, content.length() - 1);
                }
                if(TextUtils.isEmpty(content)){
                    content = data.get("title") == null ? "" : data.get("title");
                }
                userViewHolder.titleTv.setText(content);
                if(TextUtils.isEmpty(content))
                    userViewHolder.titleTv.setVisibility(View.GONE);
                else
                    userViewHolder.titleTv.setVisibility(View.VISIBLE);
            }

            // The last row swaps the ordinary divider for the closing line. The else branch
            // restores the divider when a recycled holder is reused further up the list.
            if(position == getItemCount() - 1){
                userViewHolder.line.setVisibility(View.GONE);
                userViewHolder.lastline.setVisibility(View.VISIBLE);
            }else{
                userViewHolder.line.setVisibility(View.VISIBLE);
                userViewHolder.lastline.setVisibility(View.GONE);
            }

            // The photo URL is passed through AppConfig.getFullUrl, and the display name goes to
            // the avatar loader along with the text view.
            AvatarLoader.loadAvatar(userViewHolder.headIconIv, userViewHolder.headIconTv, data.get("displayname"), AppConfig.getInstance().getFullUrl(data.get("photourl")));
        }

    }

    @Override
    public int getItemCount()
    {
        return dataList.size();
    }

    public void setItemclickListener( ItemListeners.OnItemClickListener listener ){
        this.clickListener = listener;
    }

    /**
     * Child views are looked up once per holder, so binding does no further findViewById calls.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder{
        public RoundedImageView headIconIv;
        public TextView headIconTv, userNameTv;
        public CheckBox userCheckBox;
        public TextView titleTv;
        public ImageView line , lastline;
        private UserViewHolder( View itemView )
        {
            super(itemView);
            headIconIv = (RoundedImageView) itemView.findViewById(R.id.choose_iv);
            userNameTv = (TextView) itemView.findViewById(R.id.choose_person_tv);
            headIconTv = (TextView)itemView.findViewById(R.id.choose_tv);
            userCheckBox = (CheckBox) itemView.findViewById(R.id.choose_person_cb);
            line = (ImageView) itemView.findViewById(R.id.choose_person_line);
            lastline = (ImageView) itemView.findViewById(R.id.choose_person_lastline);
            titleTv = (TextView) itemView.findViewById(R.id.choose_person_title_tv);

        }
    }

    private class OuViewHolder extends RecyclerView.ViewHolder{
        public TextView ouNameTv, ouCountTv;
        public CheckBox ouCheckBox;
        public LinearLayout ouCheckBtn;
        private OuViewHolder( View itemView )
        {
            super(itemView);
            ouNameTv = (TextView) itemView.findViewById(R.id.choose_person_ou_tv);
            ouCountTv = (TextView) itemView.findViewById(R.id.choose_tv_count);
            ouCheckBox = (CheckBox) itemView.findViewById(R.id.choose_person_ou_cb);
            ouCheckBtn = (LinearLayout) itemView.findViewById(R.id.ll_choose_person_ou_cb);
        }
    }

    /**
     * Receives the row's position, its new checked state and the adapter's running checkedCount
     * after the change.
     */
    public interface CheckBoxChangeListener{
        void onCheckedChanged( int position, boolean isChecked, int checkedCount );
    }
}
