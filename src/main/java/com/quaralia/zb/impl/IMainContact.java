/*
 * Declares the contact tab of the main container: the view has a single tab-animation callback,
 * and the model and presenter add nothing of their own.
 */
package com.quaralia.zb.impl;

import com.quaralia.ui.baseactivity.control.BasePresenter;

/**
 * 主容器联系人界面接口
 */
public interface IMainContact {
    interface IView {

        void changeTabAnim(int position);

    }

    interface IModel {

    }

    interface IPresenter extends BasePresenter {

    }
}
