/*
 * Tests of the personal contact groups page, hosted in a plain AppCompatActivity after logging in
 * through MainTabs. groups() adds the fragment to the host's content view synchronously and waits
 * until its first group shows, so later taps find loaded rows. newGroup fills the create dialog's
 * first text field, tap clicks rows of the expandable group list by their text, and the second
 * test hands the person picker's result back to the host, then builds a fresh host to read the
 * group again.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.zb.view.MainTabs.waitFor;
import static com.quaralia.zb.view.MainTabs.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.quaralia.app.R;
import com.quaralia.zb.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.zb.widget.chooseperson.ChoosePersonTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Personal contact groups. No screen of the app shows GroupFragment (see README), so the
 * test hosts it itself.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {

    private static void newGroup(View page, String name) {
        advance(600);
        page.findViewById(R.id.tv_create).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's text field is the first EditText found depth-first in its window.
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

    /** Taps the row of the group list that shows this text. */
    private static void tap(View page, String text) {
        ExpandableListView list = page.findViewById(R.id.elv);
        View row = find(page, text);
        // The row must be attached to the list; getPositionForView gives the flat position, so the
        // list handles it as a group or child click just as a user tap would.
        list.performItemClick(row, list.getPositionForView(row), 0);
        advance(100);
    }

    /**
     * Set by every groups() call, so it always refers to the screen of the latest fragment, whose
     * started activities and results the test reads.
     */
    private AppCompatActivity host;

    /** The fragment hosted on a new screen, its own groups loaded. */
    private GroupFragment groups() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GroupFragment fragment = GroupFragment.newInstance();
        // commitNow attaches the fragment before returning, so getView is not null for the wait
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor("my groups", () -> find(fragment.getView(), "常用同事") != null);
        return fragment;
    }

    @Test
    public void anEmptyNameIsRefusedAndANamedGroupIsMade() throws Exception {
        MainTabs.loginAndOpenMain();
        View page = groups().getView();

        newGroup(page, "  ");
        // A name of spaces only is refused with a toast, not sent.
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        newGroup(page, "项目组");
        waitFor("made", () -> find(page, "项目组") != null);
        assertEquals("新建成功", ShadowToast.getTextOfLatestToast());
        advance(100);
    }

    @Test
    public void aMemberPickedIsAddedToTheGroup() throws Exception {
        MainTabs.loginAndOpenMain();
        View page = groups().getView();
        tap(page, "常用同事");
        tap(page, "添加人员");
        // Tapping the add entry of the expanded group starts the person picker for a result on the
        // host.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<ChoosePersonActivity> chooser = Robolectric.buildActivity(ChoosePersonActivity.class, request.intent).setup();
        ChoosePersonTest.pick(chooser.get(), R.id.ll_choose_person_ggfz, new String[]{"交易中心领导"}, "王五");
        shadowOf(host).receiveResult(request.intent, shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
        // The picker is torn down once its result has been handed over.
        chooser.pause().stop().destroy();
        ExpandableListView list = page.findViewById(R.id.elv);
        // the list is set anew when it redraws, which closes the group
        waitFor("member listed", () -> {
            // Opens the group again on each poll in which a redraw has closed it.
            if (!list.isGroupExpanded(0)) {
                tap(page, "常用同事");
            }
            return find(page, "王五") != null;
        });
        assertNotNull("add entry", find(page, "添加人员"));
        // A new host and fragment load the groups afresh, so the member shown there came back from
        // the server.
        View again = groups().getView();
        tap(again, "常用同事");
        assertNotNull("on the server", find(again, "王五"));
    }
}
