/*
 * Drives a web form's file input through the container from start to end. The page asks for a
 * file, the test taps a row on the choice sheet the container shows, answers the picker screen,
 * and reads what the page was given. The list that chooseFile returns gathers every answer the
 * page receives. One entry means one delivery, and a null entry means the page got no file.
 */
package com.quaralia.ejs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.AppTestSupport;
import com.quaralia.app.H5Page;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.component.filechoose.FileChoose2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** A web form's file input in the container: the choice sheet, the picker, the file handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private EJSWebLoader loader;
    private H5Page page;

    @Before
    public void openTheForm() {
        AppTestSupport.server();
        loader = H5Page.loader("www/feedback.html");
        page = H5Page.of(loader.fragment);
    }

    /**
     * Finds a sheet row by its visible text, searching from the root view of the dialog window.
     */
    private static TextView row(Dialog sheet, String text) {
        return find(sheet.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text matches, or
     * null when none does.
     */
    private static TextView find(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence from getText still matches a
        // plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aChosenFileReachesTheForm() throws Exception {
        // The file is created in the loader's files directory so that the picker can return a real
        // path.
        File file = new File(loader.getFilesDir(), "报价单.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("报价 100 万元");
        }
        List<Uri[]> chosen = page.chooseFile("*/*");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Tapping the file row must start the picker for a result, which the next lines check.
        row(sheet, "文件").performClick();

        ShadowActivity.IntentForResult picker = shadowOf(loader).getNextStartedActivityForResult();
        assertEquals(FileChoose2Activity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker answers with the chosen file's absolute path in the resultData extra, and the
        // page then gets a Uri for it.
        shadowOf(loader).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("resultData", file.getAbsolutePath()));

        assertEquals(1, chosen.size());
        assertEquals("报价单.txt", chosen.get(0)[0].getLastPathSegment());
    }

    @Test
    public void leavingTheSheetHandsThePageNothing() {
        List<Uri[]> chosen = page.chooseFile("*/*");
        // Cancelling the sheet still answers the page exactly once, with null, after the scheduler
        // has run.
        ShadowDialog.getLatestDialog().cancel();
        AppTestSupport.advance(10);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }

    @Test
    public void anInputForATypeWithNoPickerGetsNothingWhenItsRowIsTapped() {
        List<Uri[]> chosen = page.chooseFile("audio/*");
        // Tapping the audio row gives the page null, the same as cancelling the sheet.
        row(ShadowDialog.getLatestDialog(), "audio").performClick();
        AppTestSupport.advance(10);
        assertEquals(1, chosen.size());
        assertNull(chosen.get(0));
    }
}
