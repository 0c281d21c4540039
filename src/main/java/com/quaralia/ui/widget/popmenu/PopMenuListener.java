package com.quaralia.ui.widget.popmenu;

/**
 * Click on a PopMenu entry (index in the titles array).
 */
public interface PopMenuListener {
    /**
     * index is the row's position in the titles array, counted from 0.
     */
    void onClick(int index);
}
