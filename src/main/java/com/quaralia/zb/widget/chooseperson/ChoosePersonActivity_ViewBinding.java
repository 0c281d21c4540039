/*
 * Butter Knife view binding for ChoosePersonActivity: it assigns the seven @BindView fields from
 * views found under a root view, and unbind clears them again.
 */
package com.quaralia.zb.widget.chooseperson;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class ChoosePersonActivity_ViewBinding implements Unbinder
{
    private ChoosePersonActivity target;

    @UiThread
    public ChoosePersonActivity_ViewBinding( ChoosePersonActivity target )
    {
        // With no explicit root, the activity window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChoosePersonActivity_ViewBinding( ChoosePersonActivity target, View source )
    {
        this.target = target;

        // A missing view or a view of the wrong type throws, and the quoted field name appears in
        // that error.
        target.organizationLl = Utils.findRequiredViewAsType(source, R.id.ll_choose_person_zzjg, "field 'organizationLl'", LinearLayout.class);
        target.myOuLl = Utils.findRequiredViewAsType(source, R.id.ll_choose_person_wdbm, "field 'myOuLl'", LinearLayout.class);
        target.myGroupLl = Utils.findRequiredViewAsType(source, R.id.ll_choose_person_zdyfz, "field 'myGroupLl'", LinearLayout.class);
        target.publicGroupLl = Utils.findRequiredViewAsType(source, R.id.ll_choose_person_ggfz, "field 'publicGroupLl'", LinearLayout.class);
        target.recentlyRv = Utils.findRequiredViewAsType(source, R.id.choose_person_rv, "field 'recentlyRv'", RecyclerView.class);
        target.cyllrLl = Utils.findRequiredViewAsType(source, R.id.choose_person_cylxr_ll, "field 'cyllrLl'", LinearLayout.class);
        target.cyllrTv = Utils.findRequiredViewAsType(source, R.id.choose_person_cylxr_tv, "field 'cyllrTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        ChoosePersonActivity target = this.target;
        // A second unbind fails here instead of quietly doing nothing.
        if(target == null)
            throw new IllegalStateException("Bindings already cleared.");
        // The target is detached before its fields are cleared, so any later call hits the check
        // above.
        this.target = null;

        target.organizationLl = null;
        target.myOuLl = null;
        target.myGroupLl = null;
        target.publicGroupLl = null;
        target.recentlyRv = null;
        target.cyllrLl = null;
        target.cyllrTv = null;
    }
}
