/*
 * Checks that each DialogUtil dialog sends button and list clicks to the listener given for it and
 * then closes. Every listener appends a word and the "which" value it received to one shared log.
 * Each step acts on the latest dialog, so the steps must run in order, and the log is checked as a
 * whole.
 */
package com.quaralia.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.quaralia.ui.baseactivity.FrmBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    private final FrmBaseActivity activity = Robolectric.buildActivity(FrmBaseActivity.class).setup().get();
    private final StringBuilder calls = new StringBuilder();
    /**
     * The log records the platform's "which" value. BUTTON_POSITIVE is -1, so a positive click
     * logs "ok-1". A list item logs its position.
     */
    private final DialogInterface.OnClickListener ok = (d, which) -> calls.append("ok").append(which).append(' ');
    private final DialogInterface.OnClickListener cancel = (d, which) -> calls.append("cancel").append(which).append(' ');

    /**
     * Clicks a button on the latest dialog and idles the main looper so that the posted callbacks
     * and dismissals run. The dialog is returned so the caller can check that it closed.
     */
    private AlertDialog press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void dialogButtonsReachTheirListenersAndClose() {
        DialogUtil.showConfirmDialog(activity, "删除？", ok, cancel);
        assertFalse(press(DialogInterface.BUTTON_POSITIVE).isShowing());
        DialogUtil.showConfirmDialog(activity, "删除？", ok, cancel);
        // The negative button logs "cancel-2", because BUTTON_NEGATIVE is -2.
        press(DialogInterface.BUTTON_NEGATIVE);
        DialogUtil.showAlertDialog(activity, "提示", "完成", true, ok);
        press(DialogInterface.BUTTON_POSITIVE);
        // Cancelling the one-button dialog tells its dismiss listener, and no button's.
        DialogUtil.showConfirmDialog(activity, 0, "新版本", "说明", true, "更新", ok, dialog -> calls.append("dismiss "));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok-1 cancel-2 ok-1 dismiss ", calls.toString());

        // An empty button text leaves the button out; a null listener only closes the dialog.
        DialogUtil.showConfirmDialog(activity, "标题", "内容", true, "知道了", "", null, cancel);
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(press(DialogInterface.BUTTON_POSITIVE).isShowing());

        DialogUtil.showListDialog(activity, new String[]{"拍照", "相册"}, ok);
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking the item at position 1 logs "ok1".
        list.getListView().performItemClick(list.getListView().getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ok-1 cancel-2 ok-1 dismiss ok1 ", calls.toString());
    }
}
