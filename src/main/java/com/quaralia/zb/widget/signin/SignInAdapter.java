/*
 * Lists sign-in records in a RecyclerView, one row per SignInBean, drawing the first row in solid
 * blue and the rest in lighter blue. It keeps the list reference it is given, so the item count
 * and row contents follow any changes made to that list before notifyDataSetChanged.
 */
package com.quaralia.zb.widget.signin;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;

import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<SignInAdapter.SignInViewHolder> {

	private Context context;
	private List<SignInBean> dataList;

	public SignInAdapter(Context context, List<SignInBean> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public SignInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.wpl_signin_adapter, parent, false);
		SignInViewHolder holder = new SignInViewHolder(convertView);
		return holder;
	}

	@Override
	public void onBindViewHolder(SignInViewHolder holder, int position) {
		SignInBean bean = dataList.get(position);
		// attendtime must be "date time". For "2020-01-02 08:30:15" the split gives "08:30:15",
		// and cutting at the last colon shows "08:30".
		String fullTime = bean.attendtime.split(" ")[1];
		String time = fullTime.substring(0, fullTime.lastIndexOf(":"));

		holder.tvTime.setText(time);
		holder.tvLoaction.setText(bean.attendlocation);

		// 不是最近一次考勤则颜色变淡
		if (position == 0) {
			holder.ivPoint.setImageResource(R.drawable.wpl_point_blue);
			holder.ivTriangle.setImageResource(R.drawable.wpl_triangle_blue);
			holder.ivContent.setImageResource(R.drawable.wpl_round_blue_bg);
			holder.tvLoaction.setTextColor(Color.WHITE);
			holder.tvTime.setTextColor(Color.WHITE);
		} else {
			holder.ivPoint.setImageResource(R.drawable.wpl_point_lightblue);
			holder.ivTriangle.setImageResource(R.drawable.wpl_triangle_lightblue);
			holder.ivContent.setImageResource(R.drawable.wpl_round_lightblue_bg);
			holder.tvLoaction.setTextColor(Color.parseColor("#7697c8"));
			holder.tvTime.setTextColor(Color.parseColor("#5d78a2"));
		}
	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}

	/**
	 * Holds the row's views, looked up once when the row is inflated so that binding avoids
	 * repeated findViewById calls.
	 */
	class SignInViewHolder extends RecyclerView.ViewHolder {
		ImageView ivPoint;
		ImageView ivTriangle;
		ImageView ivContent;
		TextView tvLoaction;
		TextView tvTime;

		SignInViewHolder(View convertView) {
			super(convertView);
			ivPoint = ((ImageView) convertView.findViewById(R.id.iv_point));
			ivContent = ((ImageView) convertView.findViewById(R.id.iv_content));
			ivTriangle = ((ImageView) convertView.findViewById(R.id.iv_triangle));
			tvLoaction = ((TextView) convertView.findViewById(R.id.tv_location));
			tvTime = ((TextView) convertView.findViewById(com.quaralia.ui.R.id.tv_time));
		}
	}
}
