package com.quaralia.ui.baseactivity.control;

/**
 * Root of the MVP presenter contracts: a view builds its presenter with (PageControl, view) and calls start().
 */
public interface BasePresenter {
    /**
     * Entry point the view calls after building its presenter.
     */
    void start();
}
