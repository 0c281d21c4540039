/*
 * Turns CardView into a floating card by inflating frm_card_float_view instead of the flat layout;
 * because getRadiusSupplement checks for this type, its fragment content heights also get the card
 * radius added.
 */
package com.quaralia.ui.widget.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.quaralia.ui.R;

public class CardView_Float extends CardView {

	public CardView_Float(Context context) {
		super(context);
	}

	public CardView_Float(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CardView_Float(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Runs from the CardView constructor before this class's constructor body, so it must not rely
	 * on state set in this subclass.
	 */
	@Override
	public void setLayout(){
    	LayoutInflater.from(getContext()).inflate(R.layout.frm_card_float_view,
				this);
	}

}
