/*
 * EJS fragment for the 待办 page. Both factories store the given EJSBean under the "bean" argument
 * key, and the second one also sets the inherited cardView field. initView hides the navigation
 * bar's back button and sets the page title.
 */
package com.quaralia.zb.view;

import android.os.Bundle;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSFragment;
import com.quaralia.ui.widget.cardview.CardActions;

/**
 * 待办 EJS fragment
 */

public class ZBEJSV4Fragement extends EJSFragment {

    public static ZBEJSV4Fragement newInstance(EJSBean ejsBean) {
        ZBEJSV4Fragement fragement = new ZBEJSV4Fragement();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bean", ejsBean);
        fragement.setArguments(bundle);
        return fragement;
    }

    public static ZBEJSV4Fragement newInstance(EJSBean ejsBean, CardActions action) {
        ZBEJSV4Fragement fragement = newInstance(ejsBean);
        fragement.cardView = action;
        return fragement;
    }

    @Override
    protected void initView() {
        super.initView();
        pageControl.getNbBar().hideNbBack();
        pageControl.setTitle("待办");
    }
}
