/*
 * Shows a modal loading dialog built in code: a progress spinner, a hidden image and a white
 * caption in a vertical container, drawn only when AppConfig.viewSwitch equals "1". Either show
 * method creates the AlertDialog, shows it and then swaps in the layout from generateLayout; the
 * loading variant also hides the caption. changeRoundProcessText later swaps the spinner for the
 * image and replaces the caption, so it needs one of the show methods to have built the views
 * first. dissmissProcessDialog closes the dialog and clears the reference.
 */
package com.renlelio.mkey.sof.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlelio.mkey.sof.activity.commonactivity.LayoutUtil;
import com.renlelio.mkey.sof.constant.AppConfig;

public class RoundProcessDialog
{
	/**
	 * Static, so every instance shares one container, and each show call replaces it with a newly
	 * built layout.
	 */
	private static LinearLayout mainLL;

	private AlertDialog mDialog;
	TextView textView;
	
	ProgressBar progressBar;
    ImageView imageView;
    
    
	

	public void showRoundProcessDialog(Context context )
	{
	context.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
	// With any other value, including a null config entry, no dialog or views are created, so the
	// widget fields stay null.
	if("1".equals(AppConfig.viewSwitch) ){
	mDialog = new AlertDialog.Builder(context).create();

	// The content view is set after show(), so the AlertDialog's own layout, which it installs
	// when first shown, does not replace mainLL.
	mDialog.show();
	mDialog.setCanceledOnTouchOutside(false);
	mDialog.setCancelable(true);

	// An empty ColorDrawable gives the window a transparent background, so only the rounded shape
	// of mainLL is visible.
	mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());

	this.generateLayout(context);
	mDialog.setContentView(mainLL);
	}
	
	}
	
	/**
	 * Throws a NullPointerException unless generateLayout has already run; the 0 passed to
	 * setVisibility is View.VISIBLE, so the image replaces the spinner.
	 */
	public void changeRoundProcessText(String msg){
    	imageView.setVisibility(0);
		progressBar.setVisibility(View.GONE);
		textView.setText(msg);	
	
	}


    public void showRoundProcessDialogloading(Context context )
	{
	context.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
	if("1".equals(AppConfig.viewSwitch) ){
	mDialog = new AlertDialog.Builder(context).create();
	
	mDialog.show();
	mDialog.setCanceledOnTouchOutside(false);
	mDialog.setCancelable(true);
	
	mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
	
	this.generateLayout(context);
	mDialog.setContentView(mainLL);
	
	// Height 0 together with INVISIBLE takes the caption out of view, leaving the spinner alone on
	// screen.
	textView.setHeight(0);	
	textView.setVisibility(View.INVISIBLE);	
    }

	}
	
	public void dissmissProcessDialog(Context context)
	{
	 if ( mDialog != null)
	  {
	   mDialog.dismiss();
	   // Clearing the reference makes a repeated dismiss call do nothing.
	   mDialog = null; 
	  }
	}



	public void onWindowFocusChanged(boolean hasFocus)
	{
	 if ( null == mDialog )
	 {
	  return;
	 }
	}

	private void generateLayout( Context context )
	{
	 mainLL = new LinearLayout(context);
		
	 LayoutParams mainParams = new LayoutParams( LayoutParams.WRAP_CONTENT ,
	 LayoutParams.WRAP_CONTENT
	  );
	 mainLL.setLayoutParams( mainParams );
	 mainLL.setOrientation( LinearLayout.VERTICAL );
	 mainLL.setGravity( Gravity.CENTER_HORIZONTAL );
	 mainLL.setBackgroundDrawable(LayoutUtil.getLoadShape(context));

	 progressBar = new ProgressBar(context);
	 LayoutParams progressParams = new LayoutParams( LayoutParams.WRAP_CONTENT ,
			 LayoutParams.WRAP_CONTENT
	  );
	 // The margins are 20 dp on each side and 10 dp on top, converted to pixels for the current
	 // screen density.
	 progressParams.setMargins(LayoutUtil.dip2px(context, 20) ,
			 LayoutUtil.dip2px(context, 10) ,
			 LayoutUtil.dip2px(context, 20) ,
			 0);

	 progressParams.gravity = Gravity.CENTER_HORIZONTAL;
	 progressBar.setLayoutParams(progressParams );
	 progressBar.setIndeterminate(false);
	 mainLL.addView( progressBar);

	 imageView = new ImageView(context);
	 // The image has a fixed size of 60 by 40 dp and stays GONE until changeRoundProcessText shows
	 // it.
	 LayoutParams imageParams = new LayoutParams(
	 		LayoutUtil.dip2px(context, 60) ,
	 		LayoutUtil.dip2px(context, 40)
	  );
	 imageParams.setMargins(LayoutUtil.dip2px(context, 20) ,
			 LayoutUtil.dip2px(context, 10) ,
			 LayoutUtil.dip2px(context, 20) ,
			 0);
	 imageParams.gravity = Gravity.CENTER_HORIZONTAL;
	 imageView.setLayoutParams(imageParams);
	 imageView.setVisibility(View.GONE);
	 mainLL.addView(imageView);



	 textView = new TextView(context);
	 // the text view reuses the container's layout params with vertical margins
	 mainParams.setMargins(0,
			 LayoutUtil.dip2px(context, 10) ,
			 0 ,
			 LayoutUtil.dip2px(context, 10));
	 // mainParams is the same object already set on mainLL, so these vertical margins also change
	 // the container's own params.
	 textView.setLayoutParams( mainParams );
	
	 textView.setTextColor( Color.parseColor("#ffffff")   );
	 textView.setText("证书下载");
	 textView.setTextSize( TypedValue.COMPLEX_UNIT_DIP , 15 );
	
	 mainLL.addView( textView );
	 
	}
}
