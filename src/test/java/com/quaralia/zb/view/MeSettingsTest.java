/*
 * Logs in through the real screens, opens the me module from Main's Home grid, then checks the
 * profile header and where each menu row leads. MeRoute.login must run before MeRoute.openMe,
 * which builds Main with the fromLogin extra and takes ZBSettingActivity's start from the queue.
 * After that, every tap is followed by one nextStarted read, so each check sees only the start
 * that its own tap caused.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.quaralia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeSettingsTest {

    @Test
    public void meModuleShowsTheProfileAndItsMenuOpensEachScreen() throws Exception {
        MeRoute.login("zhangsan", "Zs@123456");
        ZBSettingActivity me = MeRoute.openMe();
        assertEquals("张三", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("综合办公室", ((TextView) me.findViewById(R.id.tv_title)).getText().toString());

        // Each pair holds a row's label, from the same string resource that tapRow matches as the
        // row's tag, and the class name the tap must start; the label is also the assertion
        // message, so a failure names its row.
        String[][] rows = {
                {me.getString(R.string.set_myfile), FileManageActivity.class.getName()},
                {me.getString(R.string.set_account_save), SecuritySettingActivity.class.getName()},
                {me.getString(R.string.about_title), AboutActivity.class.getName()},
                {me.getString(R.string.set_title), SettingActivity.class.getName()},
        };
        for (String[] row : rows) {
            MeRoute.tapRow(me, row[0]);
            Intent next = nextStarted();
            assertEquals(row[0], row[1], next.getComponent().getClassName());
        }
        me.findViewById(R.id.ll_edit_info).performClick();
        // ButterKnife's debounce is re-armed by a posted task; let it run.
        advance(10);
        assertEquals(PersonalInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
