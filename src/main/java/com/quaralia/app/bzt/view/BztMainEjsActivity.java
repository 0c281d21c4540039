/*
 * Hosts a BztEjsFragment, building its bean from the url extra that go puts into the starting
 * intent.
 */
package com.quaralia.app.bzt.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quaralia.app.R;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class BztMainEjsActivity extends FrmBaseActivity {
    /**
     * Default bean used when the intent has no url extra.
     */
    private EJSBean ejsBean = new EJSBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageControl.getNbBar().hide();
        // The layout must be set before addEjsFragment, which adds into its fl_ejsfragment
        // container.
        setLayout(R.layout.zj_ejs_activity);
        if (getIntent().hasExtra("url")) {
            ejsBean = new EJSBean(getIntent().getStringExtra("url"));
            ejsBean.pageStyle = -1;
        }
        if (savedInstanceState == null) {
            addEjsFragment();
        }

    }

    private void addEjsFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The add is not checked against existing fragments, so onCreate calls this only when
        // there is no saved state; after recreation the restored fragment is kept.
        transaction.add(R.id.fl_ejsfragment, BztEjsFragment.newInstance2(ejsBean));
        transaction.commit();
    }

    /**
     * Entry point: puts the url extra that onCreate reads, then starts the activity from the given
     * context.
     */
    public static void go(Context context, String url) {
        Intent intent = new Intent(context, BztMainEjsActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

}
