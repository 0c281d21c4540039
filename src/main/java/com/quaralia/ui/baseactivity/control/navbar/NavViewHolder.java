/*
 * Looks up the nav-bar views once from the page root, so that NbBar can reach them as plain
 * fields; it adds no listeners or styling.
 */
package com.quaralia.ui.baseactivity.control.navbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.ui.R;

/**
 * Views of the nav bar (frm_page.xml). The index into nbRight/nbRightImages is the index passed to onNbRight.
 */
public class NavViewHolder {
    public View nbBackground;
    public ImageView nbBack;
    public ImageView closeButton;
    public TextView nbLeft;
    public TextView nbTitle;
    public LinearLayout nbRightLayout;
    /**
     * Both arrays hold two slots: index 0 is tv1/iv1 and index 1 is tv2/iv2. NbBar loops over
     * nbRight.length and uses the same i in nbRightImages, so the arrays must stay the same
     * length.
     */
    public TextView[] nbRight;
    public ImageView[] nbRightImages;
    public View nbLine;

    /**
     * root must be the page frame holding these ids; a missing id leaves a null field, which only
     * fails on first use.
     */
    public NavViewHolder(View root) {
        nbBackground = root.findViewById(R.id.frm_nb);
        nbBack = (ImageView) root.findViewById(R.id.frm_nb_back);
        closeButton = (ImageView) root.findViewById(R.id.frm_nb_close);
        nbLeft = (TextView) root.findViewById(R.id.frm_nb_left);
        nbTitle = (TextView) root.findViewById(R.id.frm_nb_title);
        nbRightLayout = (LinearLayout) root.findViewById(R.id.frm_nb_right);
        nbRight = new TextView[]{(TextView) root.findViewById(R.id.frm_nb_right_tv1),
                (TextView) root.findViewById(R.id.frm_nb_right_tv2)};
        nbRightImages = new ImageView[]{(ImageView) root.findViewById(R.id.frm_nb_right_iv1),
                (ImageView) root.findViewById(R.id.frm_nb_right_iv2)};
        nbLine = root.findViewById(R.id.frm_nb_line);
    }
}
