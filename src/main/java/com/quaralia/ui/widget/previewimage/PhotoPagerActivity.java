package com.quaralia.ui.widget.previewimage;

import android.os.Bundle;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * Full-screen image pager: shows ImagePagerFragment with the intent's "PATHS" (String[]) and
 * "ARG_CURRENT_ITEM". placeholderImage/errorImage are the drawables PhotoPagerAdapter shows while loading/on error.
 */
public class PhotoPagerActivity extends FrmBaseActivity {
    public static int placeholderImage;
    public static int errorImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.getNbBar().hide();
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second pager.
        if (savedInstanceState == null) {
            ImagePagerFragment fragment = new ImagePagerFragment();
            // The intent extras pass unchanged as the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.baseContent, fragment).commit();
        }
    }
}
