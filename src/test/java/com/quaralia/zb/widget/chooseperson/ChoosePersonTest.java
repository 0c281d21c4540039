/*
 * Drives the people picker as a caller opens it through PluginManager with the goSelectPerson
 * method and request code 7, then reads back what it returns. picker logs in, opens MainActivity
 * and stores it in caller, and result hands the picker's data back to that caller, so picker has
 * to run first. pick and unitScreen open the group or unit sub-screens and wait for named rows to
 * load before tapping them. Each case either confirms and parses the "resultData" JSON array, or
 * checks the rows and check boxes directly. It then tears the controller down through pause, stop
 * and destroy.
 */
package com.quaralia.zb.widget.chooseperson;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.zb.view.MainTabs.waitFor;
import static com.quaralia.zb.view.MainTabs.find;
import static com.quaralia.zb.view.MainTabs.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.quaralia.app.R;
import com.quaralia.plugin.manager.PluginManager;
import com.quaralia.zb.view.MainActivity;
import com.quaralia.zb.view.MainTabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** A caller (a page through the workplatform plugin) picks people and gets them back. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePersonTest {

    /**
     * Set by picker and read by result, so it holds the MainActivity of the latest picker call.
     */
    private MainActivity caller;

    /** The picker as the caller's request opens it, with more request parameters given as name, value. */
    private ShadowActivity.IntentForResult picker(String single, String... more) throws Exception {
        caller = MainTabs.loginAndOpenMain();
        // The request is a flat string map with the fixed keys method, requestcode and issingle,
        // followed by name/value pairs from more. For example, picker("0", "selectedusers",
        // "[...]", "unableselectusers", "[...]") adds two more entries. An odd count of extra
        // arguments throws at more[i + 1], and a repeated name, including a fixed one, overwrites
        // the earlier value.
        Map<String, String> params = new HashMap<>();
        params.put("method", "goSelectPerson");
        params.put("requestcode", "7");
        params.put("issingle", single);
        for (int i = 0; i < more.length; i += 2) {
            params.put(more[i], more[i + 1]);
        }
        PluginManager.getInstance().invoke(caller, "workplatform.provider.openNewPage", params, null);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // The request code of the started activity must match the "7" sent as a string.
        assertEquals(7, request.requestCode);
        return request;
    }

    /** Opens the sub-screen the entry starts, ticks the people named and confirms; the picker gets it back. */
    public static void pick(ChoosePersonActivity chooser, int entry, String[] path, String... people) throws Exception {
        chooser.findViewById(entry).performClick();
        ShadowActivity.IntentForResult sub = shadowOf(chooser).getNextStartedActivityForResult();
        // The sub-screen class is chosen by the started component's name: a name ending in
        // "GroupActivity" gives ChooseGroupActivity, and any other name is built as
        // ChooseOrganizationActivity.
        Class<? extends Activity> type = sub.intent.getComponent().getClassName().endsWith("GroupActivity")
                ? ChooseGroupActivity.class : ChooseOrganizationActivity.class;
        Activity screen = Robolectric.buildActivity(type, sub.intent).setup().get();
        View root = screen.getWindow().getDecorView();
        for (String step : path) {
            // Each step of the path, and each person after it, is waited for, then advance(100),
            // then tapped in the order given. In single-select mode this order decides who is
            // kept.
            waitFor(step, () -> find(root, step) != null);
            advance(100);
            row(root, step).performClick();
        }
        for (String person : people) {
            waitFor(person, () -> find(root, person) != null);
            advance(100);
            row(root, person).performClick();
        }
        screen.findViewById(R.id.choose_person_confirm_dt).performClick();
        // Confirming must finish the sub-screen, and its result code and data are then handed to
        // the picker.
        waitFor("confirmed", screen::isFinishing);
        shadowOf(chooser).receiveResult(sub.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        advance(100);
    }

    /** The people the picker hands back to the caller; the picker then goes away. */
    private JsonArray result(ActivityController<ChoosePersonActivity> controller, ShadowActivity.IntentForResult request) {
        ChoosePersonActivity chooser = controller.get();
        // The picker must have finished with RESULT_OK. Its data is also passed on to the caller
        // before the controller is destroyed.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent data = shadowOf(chooser).getResultIntent();
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, data);
        controller.pause().stop().destroy();
        // The "resultData" extra must parse as a JSON array; each element is read as an object
        // with userguid and username.
        return JsonParser.parseString(data.getStringExtra("resultData")).getAsJsonArray();
    }

    @Test
    public void peoplePickedFromAGroupGoBackToTheCaller() throws Exception {
        ShadowActivity.IntentForResult request = picker("0");
        ActivityController<ChoosePersonActivity> chooser = Robolectric.buildActivity(ChoosePersonActivity.class, request.intent).setup();
        // Reaches the person through the group screen, going through one group step before ticking
        // them; the userguid expected back is "u-0004".
        pick(chooser.get(), R.id.ll_choose_person_zdyfz, new String[]{"常用同事"}, "赵六");
        JsonArray users = result(chooser, request);
        assertEquals(1, users.size());
        assertEquals("u-0004", users.get(0).getAsJsonObject().get("userguid").getAsString());
        assertEquals("赵六", users.get(0).getAsJsonObject().get("username").getAsString());
    }

    @Test
    public void singleSelectKeepsOnlyTheLastPersonTicked() throws Exception {
        ShadowActivity.IntentForResult request = picker("1");
        ActivityController<ChoosePersonActivity> chooser = Robolectric.buildActivity(ChoosePersonActivity.class, request.intent).setup();
        // No path: both people are ticked on the unit screen in single-select mode, and only the
        // last one ticked, 赵六, may come back.
        pick(chooser.get(), R.id.ll_choose_person_wdbm, new String[0], "张三", "赵六");
        JsonArray users = result(chooser, request);
        assertEquals(1, users.size());
        assertEquals("赵六", users.get(0).getAsJsonObject().get("username").getAsString());
    }

    @Test
    public void rowsKeepTheirUnitAndDeleteButtonAfterADelete() throws Exception {
        // 李四 comes without a unit and may not be removed; after the delete his row is redrawn for 王五
        ShadowActivity.IntentForResult request = picker("0", "selectedusers", "[{\"userguid\":\"u-0004\",\"displayname\":\"赵六\",\"username\":\"赵六\",\"ouname\":\"综合办公室\"},"
                + "{\"userguid\":\"u-0002\",\"displayname\":\"李四\",\"username\":\"李四\"},"
                + "{\"userguid\":\"u-0003\",\"displayname\":\"王五\",\"username\":\"王五\",\"ouname\":\"交易服务科\"}]",
                "unableselectusers", "[\"u-0002\"]");
        ActivityController<ChoosePersonActivity> chooser = Robolectric.buildActivity(ChoosePersonActivity.class, request.intent).setup();
        // The edit entry starts ChooseOrderActivity, which is found through MainTabs.started and
        // built with that intent.
        chooser.get().findViewById(R.id.choose_person_edit_ll).performClick();
        ChooseOrderActivity order = Robolectric.buildActivity(ChooseOrderActivity.class, MainTabs.started(ChooseOrderActivity.class)).setup().get();
        View list = order.findViewById(R.id.choose_order_person_rv);
        waitFor("rows", () -> find(list, "王五") != null);
        row(list, "赵六").findViewById(R.id.choose_person_delete_btn).performClick();
        advance(100);
        // 王五's row is looked up again after the delete rather than kept from before it.
        View wangwu = row(list, "王五");
        assertEquals("unit line", View.VISIBLE, wangwu.findViewById(R.id.choose_person_title_tv).getVisibility());
        assertEquals("delete button", View.VISIBLE, wangwu.findViewById(R.id.choose_person_delete_btn).getVisibility());
        // No result is read here; the picker is only torn down.
        chooser.pause().stop().destroy();
    }

    /** The unit screen of a single-select picker, its rows loaded down to the person named. */
    private View unitScreen(ActivityController<ChoosePersonActivity> chooser, String person) throws Exception {
        // Opens the unit sub-screen and waits for the named person's row, then advance(100). The
        // screen is never confirmed, so the picker gets no result back from it.
        chooser.get().findViewById(R.id.ll_choose_person_wdbm).performClick();
        ShadowActivity.IntentForResult sub = shadowOf(chooser.get()).getNextStartedActivityForResult();
        View root = Robolectric.buildActivity(ChooseOrganizationActivity.class, sub.intent).setup().get().getWindow().getDecorView();
        waitFor(person, () -> find(root, person) != null);
        advance(100);
        return root;
    }

    private static CheckBox box(View root, String person) {
        // The check box is the choose_person_cb view inside the named person's row.
        return row(root, person).findViewById(R.id.choose_person_cb);
    }

    @Test
    public void aPersonTickedAgainInSingleSelectStaysTicked() throws Exception {
        ActivityController<ChoosePersonActivity> chooser = Robolectric.buildActivity(ChoosePersonActivity.class, picker("1").intent).setup();
        View root = unitScreen(chooser, "张三");
        // The row, not its box, is tapped three times; only the final checked state is asserted.
        for (int i = 0; i < 3; i++) {
            row(root, "张三").performClick();
        }
        assertTrue(box(root, "张三").isChecked());
        chooser.pause().stop().destroy();
    }

    @Test
    public void tickingAnotherBoxInSingleSelectClearsTheFirst() throws Exception {
        ActivityController<ChoosePersonActivity> chooser = Robolectric.buildActivity(ChoosePersonActivity.class, picker("1").intent).setup();
        View root = unitScreen(chooser, "赵六");
        // Here the boxes themselves are tapped, not their rows: the second tick must clear the
        // first.
        box(root, "张三").performClick();
        box(root, "赵六").performClick();
        assertFalse(box(root, "张三").isChecked());
        assertTrue(box(root, "赵六").isChecked());
        chooser.pause().stop().destroy();
    }
}
