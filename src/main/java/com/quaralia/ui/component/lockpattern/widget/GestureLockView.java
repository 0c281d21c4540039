/*
 * Touch events feed hit(), which appends cells to the shared cells list, and onDraw renders from
 * that list plus drawing, error and the last touch point. A new ACTION_DOWN clears the previous
 * pattern and its error color, so a pattern shown with showError stays red until the user touches
 * again.
 */
package com.quaralia.ui.component.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Square 3x3 pattern pad. Cells are numbered 0..8 row by row; a drag joins the cells it passes
 * (a skipped middle cell is joined too) and the finished pattern goes to the listener on release.
 */
public class GestureLockView extends View {

    public interface OnPatternListener {
        void onPatternDone(List<Integer> cells);
    }

    private static final int COLOR_NORMAL = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF3F8CFF;
    private static final int COLOR_ERROR = 0xFFFF4D4F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cells in the order they were joined; hit skips cells already present, so none repeats.
     */
    private final List<Integer> cells = new ArrayList<>();
    private OnPatternListener listener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; it enables the trailing line to the
     * finger.
     */
    private boolean drawing;
    private boolean error;
    private float touchX;
    private float touchY;

    public GestureLockView(Context context) {
        super(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void clearPattern() {
        cells.clear();
        error = false;
        invalidate();
    }

    /**
     * Shows the current pattern in red until the next touch.
     */
    public void showError() {
        error = true;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller side so the view is square, which keeps the grid cells square because
        // cx uses the width and cy the height.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float cx(int cell) {
        // Column is cell % 3; in a 300 px view, cell 5 is in column 2, so x = 2.5 * 100 = 250.
        return (cell % 3 + 0.5f) * getWidth() / 3f;
    }

    private float cy(int cell) {
        // Row is cell / 3 by integer division; cell 5 is in row 1, so y = 150 in a 300 px view.
        return (cell / 3 + 0.5f) * getHeight() / 3f;
    }

    private float radius() {
        // 300 px wide gives a radius of 30 px.
        return getWidth() / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before the switch because both hit and onDraw use the current point.
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                hit();
                break;
            case MotionEvent.ACTION_UP:
                // The release point can still join a cell.
                hit();
                drawing = false;
                if (!cells.isEmpty() && listener != null) {
                    // Passes a copy, so the listener keeps its list after the next touch clears
                    // cells.
                    listener.onPatternDone(new ArrayList<>(cells));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A cancelled drag is thrown away without telling the listener.
                clearPattern();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps the MOVE and UP events of this gesture coming to the view.
        return true;
    }

    private void hit() {
        for (int i = 0; i < 9; i++) {
            // A cell is hit within 1.5 radii of its center, which is 45 px in a 300 px view. All
            // nine cells are scanned on each event, so one event can add several cells in index
            // order.
            if (!cells.contains(i) && Math.hypot(touchX - cx(i), touchY - cy(i)) < radius() * 1.5) {
                if (!cells.isEmpty()) {
                    int last = cells.get(cells.size() - 1);
                    // Two cells in line with one between them (same parity in row and column)
                    // join the middle one too.
                    if ((last % 3 + i % 3) % 2 == 0 && (last / 3 + i / 3) % 2 == 0 && !cells.contains((last + i) / 2)) {
                        // The middle is the average index: from 0 to 8 it adds 4, and from 0 to 6
                        // it adds 3. It is added before i, so the line passes through it.
                        cells.add((last + i) / 2);
                    }
                }
                cells.add(i);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int active = error ? COLOR_ERROR : COLOR_SELECTED;
        // Stroke grows with size: 300 / 100 + 1 = 4 px.
        paint.setStrokeWidth(getWidth() / 100f + 1);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < 9; i++) {
            paint.setColor(cells.contains(i) ? active : COLOR_NORMAL);
            canvas.drawCircle(cx(i), cy(i), radius(), paint);
        }
        paint.setColor(active);
        // Draws one segment between each consecutive pair of joined cells.
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(cx(cells.get(i - 1)), cy(cells.get(i - 1)), cx(cells.get(i)), cy(cells.get(i)), paint);
        }
        if (drawing && !cells.isEmpty()) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
        }
        // Solid dots, a third of the radius, mark the joined cells.
        paint.setStyle(Paint.Style.FILL);
        for (int cell : cells) {
            canvas.drawCircle(cx(cell), cy(cell), radius() / 3, paint);
        }
    }
}
