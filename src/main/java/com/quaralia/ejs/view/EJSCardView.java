/*
 * Card widget that embeds an EJS page as a fragment. showFragment builds a new EJSFragment for the
 * bean and passes it to the card's addContent. The tag it uses is the content frame id plus the
 * page URL, and any fragment already holding that tag is removed first.
 */
package com.quaralia.ejs.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.widget.cardview.CardView;

public class EJSCardView extends CardView
{
    public EJSCardView(Context context)
    {
        super(context);
    }

    public void showFragment(AppCompatActivity activityContext, EJSBean ejsBean, int mMinHeight)
    {
        Fragment fragment = prepareFragment(activityContext, ejsBean, mMinHeight, 0);
        if (fragment != null)
        {
            // The tag has to match the one built in prepareFragment, because the next call for the
            // same URL uses it to find and remove this fragment.
            this.addContent(activityContext, fragment, mMinHeight, flContent.getId() + ":" + ejsBean.pageUrl);
        }
    }

    private Fragment prepareFragment(AppCompatActivity activityContext, EJSBean ejsBean, int mMinHeight, int mMaxHeight)
    {
        if (activityContext == null || ejsBean == null || flContent == null)
            return null;
        // Sets -1 on the caller's bean itself. EJSFragment.initNavigator checks for -1 before
        // reserving status-bar space.
        ejsBean.pageStyle = -1;
        String mTag = flContent.getId() + ":" + ejsBean.pageUrl;
        FragmentManager fm = activityContext.getSupportFragmentManager();
        Fragment fg = fm.findFragmentByTag(mTag);
        if (fg != null)
        {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(fg).commit();
        }
        // Called from showFragment, so the maximum height passed here is always 0.
        return EJSFragment.newInstance(ejsBean, mMinHeight, mMaxHeight, this);
    }
}
