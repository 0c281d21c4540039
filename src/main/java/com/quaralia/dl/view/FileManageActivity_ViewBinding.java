/*
 * Connects FileManageActivity's view fields to the views under a root: the one-argument
 * constructor uses the activity window's decor view, and the two-argument one looks up each id and
 * assigns it, checking the type wherever the field is narrower than View. unbind undoes this by
 * nulling every field and its own target reference, and a second call throws
 * IllegalStateException.
 */
package com.quaralia.dl.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.ui.widget.DrawableText;
import com.quaralia.ui.widget.viewpager.EpointViewPager;

public class FileManageActivity_ViewBinding implements Unbinder {
    private FileManageActivity target;

    @UiThread
    public FileManageActivity_ViewBinding(FileManageActivity target) {
        // The layout must already be placed in the window before this runs, or the required
        // lookups cannot find their ids.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FileManageActivity_ViewBinding(FileManageActivity target, View source) {
        this.target = target;

        // Each lookup carries the field name in its description string, which the helper uses in
        // its error when the id is missing or the view has another type.
        target.tvPrompt = Utils.findRequiredViewAsType(source, R.id.tv_prompt, "field 'tvPrompt'", TextView.class);
        target.tvDelete = Utils.findRequiredViewAsType(source, R.id.tv_delete, "field 'tvDelete'", DrawableText.class);
        target.tvOrder = Utils.findRequiredViewAsType(source, R.id.tv_order, "field 'tvOrder'", DrawableText.class);
        target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tvCount'", TextView.class);
        target.tvSelectedCount = Utils.findRequiredViewAsType(source, R.id.tv_selectedcount, "field 'tvSelectedCount'", TextView.class);
        target.rlNormal = Utils.findRequiredView(source, R.id.rl_normal, "field 'rlNormal'");
        target.rlAction = Utils.findRequiredView(source, R.id.rl_action, "field 'rlAction'");
        target.tvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'tvWord'", TextView.class);
        target.tvMedia = Utils.findRequiredViewAsType(source, R.id.tv_media, "field 'tvMedia'", TextView.class);
        target.tvZip = Utils.findRequiredViewAsType(source, R.id.tv_zip, "field 'tvZip'", TextView.class);
        target.tvOther = Utils.findRequiredViewAsType(source, R.id.tv_other, "field 'tvOther'", TextView.class);
        target.tvSelect = Utils.findRequiredViewAsType(source, R.id.tv_select, "field 'tvSelect'", DrawableText.class);
        target.deleteBtn = Utils.findRequiredViewAsType(source, R.id.btn_del, "field 'deleteBtn'", Button.class);
        target.viewSlide = Utils.findRequiredView(source, R.id.view_slide, "field 'viewSlide'");
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", EpointViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FileManageActivity target = this.target;
        // A null target marks bindings as already cleared, so unbind succeeds only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields so the guard above trips on any later call.
        this.target = null;

        target.tvPrompt = null;
        target.tvDelete = null;
        target.tvOrder = null;
        target.tvCount = null;
        target.tvSelectedCount = null;
        target.rlNormal = null;
        target.rlAction = null;
        target.tvWord = null;
        target.tvMedia = null;
        target.tvZip = null;
        target.tvOther = null;
        target.tvSelect = null;
        target.deleteBtn = null;
        target.viewSlide = null;
        target.vp = null;
    }
}
