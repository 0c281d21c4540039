/*
 * Gives a fragment the same page frame as a screen. onCreateView builds a PageControl with the
 * hosting activity, this fragment, and this fragment as nav-bar callback, and returns its root
 * view. setLayout, the title, toast and loading helpers all go through that pageControl, so they
 * only work after onCreateView. The nav-bar callbacks do nothing except back, which finishes the
 * activity. Bound views are released in onDestroyView.
 */
package com.quaralia.ui.baseactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.navbar.NavViewHolder;
import com.quaralia.ui.baseactivity.control.navbar.NbCallback;

import butterknife.Unbinder;

/**
 * Fragment counterpart of FrmBaseActivity: its view is the page frame of its own PageControl; subclasses call
 * setLayout in onActivityCreated to fill the content area and bind their ButterKnife views.
 */
public class BaseFragment extends Fragment implements NbCallback {
    public PageControl pageControl;

    private Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new PageControl is built each time the view is created, so after the view is recreated
        // the field refers to the new frame.
        pageControl = new PageControl(getActivity(), this, this);
        return pageControl.getRootView();
    }

    /** Inflates the layout into the page's content area and binds the fragment's ButterKnife views. */
    public void setLayout(int layoutId) {
        // attachToRoot true adds the inflated views straight into the content area.
        LayoutInflater.from(getActivity()).inflate(layoutId, pageControl.getContentView(), true);
        // bindViews looks for a _ViewBinding class up this class's hierarchy and returns null when
        // none exists, in which case onDestroyView has nothing to unbind.
        unbinder = FrmBaseActivity.bindViews(this, pageControl.getRootView());
    }

    public View findViewById(int id) {
        return pageControl.findViewById(id);
    }

    public NavViewHolder getNbViewHolder() {
        return pageControl.getNbBar().getViewHolder();
    }

    public void setTitle(String title) {
        pageControl.setTitle(title);
    }

    public void toast(String msg) {
        pageControl.toast(msg);
    }

    public void showLoading() {
        pageControl.showLoading();
    }

    public void hideLoading() {
        pageControl.hideLoading();
    }

    @Override
    public void onNbBack() {
        // Back finishes the whole hosting activity rather than only removing this fragment.
        getActivity().finish();
    }

    @Override
    public void onNbLeft(View v) {
    }

    @Override
    public void onNbRight(View v, int index) {
    }

    @Override
    public void onNbTitle(View v) {
    }

    @Override
    public void onNbSearch(String keyword) {
    }

    @Override
    public void onNbSearchClear() {
    }

    @Override
    public void onDestroyView() {
        // Unbinding happens before super, and the field is cleared so a later onDestroyView does
        // not unbind twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }
}
