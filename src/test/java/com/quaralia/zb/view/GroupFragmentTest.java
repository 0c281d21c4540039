package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.zb.view.MainTabs.waitFor;
import static com.quaralia.zb.view.MainTabs.find;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 29: personal contact groups. No screen of the app shows GroupFragment (see README), so the
 * test hosts it itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    private static void newGroup(View page, String name) {
        advance(600);
        page.findViewById(R.id.tv_create).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(name);
        MainTabs.confirm();
    }

    private static EditText findEdit(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anEmptyNameIsRefusedAndANamedGroupIsMade() throws Exception {
        MainTabs.loginAndOpenMain();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GroupFragment fragment = GroupFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View page = fragment.getView();
        waitFor("my groups", () -> find(page, "常用同事") != null);

        newGroup(page, "  ");
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        newGroup(page, "项目组");
        waitFor("made", () -> find(page, "项目组") != null);
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        advance(100);
    }
}
