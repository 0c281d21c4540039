/*
 * Checks the personal info screen and the password change screen against the server. The rows show
 * the logged-in user's details, an edited row is format-checked and saved, an album photo becomes
 * the avatar, and a forced password change validates its fields before logging out. Helpers find a
 * row by its title text inside ll_parent, read the server's copy of the details back through the
 * contact plugin, and save through the first right button of the nav bar. Screens started for a
 * result are built by hand from the recorded intent. Their result is handed back with
 * receiveResult, since Robolectric does not deliver it on its own.
 */
package com.quaralia.zb.view;

import static com.quaralia.app.AppTestSupport.advance;
import static com.quaralia.app.AppTestSupport.nextStarted;
import static com.quaralia.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback2;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /** The value shown in the personal info row titled title. */
    private static TextView row(PersonalInfoActivity info, String title) {
        // Throws AssertionError, through rowView, when no row has that title.
        return rowView(info, title).findViewById(R.id.tv_value);
    }

    private static View rowView(PersonalInfoActivity info, String title) {
        LinearLayout rows = info.findViewById(R.id.ll_parent);
        // Linear scan over the direct children, where the first child whose title matches wins.
        // Every child before the match must have a tv_title TextView, or the cast or getText
        // fails.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The server's details of the logged-in user, as the contact plugin fetches them. */
    private static JsonObject serverDetails() throws Exception {
        // One-element array filled by the callback; the wait below polls it.
        JsonObject[] details = new JsonObject[1];
        Map<String, String> params = new HashMap<>();
        params.put("method", "getPersonalDetailInfo");
        PluginManager.getInstance().invoke(RuntimeEnvironment.getApplication(), "contact.provider.serverOperation", params,
                new ResponseCallback2<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject data) {
                        details[0] = data;
                    }

                    @Override
                    public void onFailure(int code, String msg, JsonObject body) {
                        // A failure stores an empty object so that the wait still ends.
                        // JsonObject.get then returns null for any field a caller reads.
                        details[0] = new JsonObject();
                    }
                });
        waitUntil("details", () -> details[0] != null);
        return details[0];
    }

    /**
     * Saving is a click on the first right-hand button of the nav bar view holder. This works only
     * for screens that extend FrmBaseActivity; any other Activity fails the cast.
     */
    private static void save(Activity activity) {
        ((com.quaralia.ui.baseactivity.FrmBaseActivity) activity).getNbViewHolder().nbRight[0].performClick();
    }

    private static PersonalInfoActivity openInfo() throws Exception {
        PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // The short number row reads 6004 only once the user's details have come back, so this
        // shows that the screen is filled.
        waitUntil("details shown", () -> "6004".contentEquals(row(info, info.getString(R.string.contact_short_num)).getText()));
        return info;
    }

    @Test
    public void ownDetailsAreShownAndARowIsEditedWithItsFormatChecked() throws Exception {
        MeRoute.session("zhaoliu", "Zl@123456");
        PersonalInfoActivity info = openInfo();
        assertEquals("赵六", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("科员", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("13800000004", row(info, info.getString(R.string.contact_mobile_num)).getText().toString());

        rowView(info, info.getString(R.string.contact_mobile_num)).performClick();
        // Clicking the mobile row starts the edit screen for a result with request code 2. The
        // recorded intent is then used to build that screen.
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        PersonalInfoEditActivity edit = Robolectric.buildActivity(PersonalInfoEditActivity.class, request.intent).setup().get();
        EditText field = edit.findViewById(R.id.et);
        assertEquals("13800000004", field.getText().toString());
        // Seven digits: the edit screen refuses them with a format toast and stays open.
        field.setText("1380000");
        save(edit);
        assertEquals(edit.getString(R.string.user_mobile_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Spaces around an otherwise valid number are accepted. The stored value is the trimmed
        // one, as both the row and the server show.
        field.setText(" 13912345678 ");
        save(edit);
        waitUntil("saved", edit::isFinishing);
        assertEquals(edit.getString(com.quaralia.ui.R.string.toast_save_success), ShadowToast.getTextOfLatestToast());
        // The edit screen's result code and intent are fed back to the info screen by hand, and
        // only then is the row checked.
        shadowOf(info).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("13912345678", row(info, info.getString(R.string.contact_mobile_num)).getText().toString());
        // Reads the mobile back from the server, to prove the save reached it and not only the
        // screen.
        assertEquals("13912345678", serverDetails().get("mobile").getAsString());
    }

    @Test
    public void phoneMailAndShortNumberRowsRefuseBadFormats() throws Exception {
        // Each case is a row key, the typed text, and the name of the string resource the toast
        // must show. The names are resolved with getIdentifier at run time.
        String[][] cases = {
                {"telephoneoffice", "12ab", "user_num_format_error"},
                {"telephonehome", "0512-6600", "user_num_format_error"},
                {"email", "zhaoliu@", "user_email_format_error"},
                {"shortmobile", "60-04", "user_num_format_error"},
        };
        for (String[] c : cases) {
            // The edit screen is built straight from an intent with empty starting text and no
            // logged-in session. The format check refuses the input, and the screen does not
            // finish.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalInfoEditActivity.class)
                    .putExtra("key", c[0]).putExtra("text", "").putExtra("pageTitle", c[0]);
            PersonalInfoEditActivity edit = Robolectric.buildActivity(PersonalInfoEditActivity.class, intent).setup().get();
            ((EditText) edit.findViewById(R.id.et)).setText(c[1]);
            save(edit);
            int id = edit.getResources().getIdentifier(c[2], "string", edit.getPackageName());
            // The row key is the assertion message, so a failure names its case.
            assertEquals(c[0], edit.getString(id), ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
        }
    }

    @Test
    public void aPhotoFromTheAlbumBecomesTheAvatarAndAMissingOneIsReported() throws Exception {
        MeRoute.session("zhaoliu", "Zl@123456");
        PersonalInfoActivity info = openInfo();
        // An 800 by 600 PNG written to the app's external files dir; it is the picture the album
        // returns below.
        File picture = new File(info.getExternalFilesDir(null), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The header opens a sheet dialog. Its album entry, found by label text, starts an
        // ACTION_PICK for a result with request code 1.
        info.findViewById(R.id.rl_head).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        MainTabs.find(sheet.getWindow().getDecorView(), info.getString(com.quaralia.ui.R.string.album)).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        assertEquals(1, album.requestCode);
        // The pick result carries a file URI to the PNG. The success toast comes later, hence the
        // wait.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil("photo changed", () -> info.getString(R.string.user_change_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server now holds a photo URL with an attach path, and the header view's tag is set
        // to that same URL.
        String photo = serverDetails().get("photourl").getAsString();
        assertTrue(photo.contains("/attach/"));
        // The header now shows the new photo.
        assertEquals(photo, info.findViewById(R.id.iv_head).getTag());
        // and the rows keep their values
        assertEquals("6004", row(info, info.getString(R.string.contact_short_num)).getText().toString());

        // The same request, answered with a URI to a file that was never written, must end in the
        // file-not-found toast.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture.getParent(), "gone.png"))));
        waitUntil("missing photo reported", () -> info.getString(com.quaralia.ui.R.string.file_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aForcedPasswordChangeChecksTheFieldsThenLogsOutToUseTheNewOne() throws Exception {
        MeRoute.session("wangwu", "Ww@123456");
        // fromLogin set to 1 makes Home show this user the prompt to change the initial password.
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromLogin", 1)).setup();
        AlertDialog prompt = MeRoute.dialogSaying(RuntimeEnvironment.getApplication().getString(R.string.user_modify_init_pwd));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets delayed work from the click run before MeRoute.start looks for the change screen.
        advance(10);
        ChangePwdActivity change = MeRoute.start(ChangePwdActivity.class);

        // Each row is old, new, confirm, and the expected string resource name. The cases cover an
        // empty old password, a blank new one (a single space counts), an empty confirm, a
        // mismatch, and a new password equal to the old.
        String[][] cases = {
                {"", "Ww@654321", "Ww@654321", "pwd_input_old"},
                {"Ww@123456", " ", "Ww@654321", "pwd_input_new"},
                {"Ww@123456", "Ww@654321", "", "pwd_confirm_new"},
                {"Ww@123456", "Ww@654321", "Ww@654322", "pwd_notsame_error"},
                {"Ww@123456", "Ww@123456", "Ww@123456", "pwd_same_error"},
        };
        for (String[] c : cases) {
            ((EditText) change.findViewById(R.id.et_oldpwd)).setText(c[0]);
            ((EditText) change.findViewById(R.id.et_newpwd)).setText(c[1]);
            ((EditText) change.findViewById(R.id.et_confirmnewpwd)).setText(c[2]);
            save(change);
            assertEquals(c[3], change.getString(change.getResources().getIdentifier(c[3], "string", change.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        ((EditText) change.findViewById(R.id.et_oldpwd)).setText("Ww@000000");
        // Only the old field changes, so new and confirm are still Ww@123456 from the last case.
        // They match each other and differ from Ww@000000, so the local checks pass and the server
        // refuses the old password.
        save(change);
        waitUntil("refused by the server", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) change.findViewById(R.id.et_oldpwd)).setText("Ww@123456");
        ((EditText) change.findViewById(R.id.et_newpwd)).setText("Ww@654321");
        ((EditText) change.findViewById(R.id.et_confirmnewpwd)).setText("Ww@654321");
        save(change);
        // A right old password and a matching new one: success shows a dialog telling the user to
        // log in again.
        waitUntil("success dialog", () -> MeRoute.dialogSaying(change.getString(R.string.pwd_relogin)) != null);
        AlertDialog done = MeRoute.dialogSaying(change.getString(R.string.pwd_relogin));
        // The dialog cannot be cancelled, so its positive button is the only way on.
        assertFalse(shadowOf(done).isCancelable());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(10);
        // Clicking that button ends the session and finishes the change screen.
        assertFalse(com.quaralia.core.util.common.AppConfig.getInstance().isLogin());
        assertTrue(change.isFinishing());
        Intent next = nextStarted();
        // Starts other than the launch screen are skipped; the loop stops at InitActivity or when
        // no starts are left.
        while (next != null && !InitActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertTrue("back to the launch screen", next != null);

        // Logging in with the new password must succeed, and the user info then reports
        // forcemodifypwd as 0.
        MeRoute.session("wangwu", "Ww@654321");
        assertEquals("0", com.quaralia.core.util.common.AppConfig.getInstance().getUserInfo().optString("forcemodifypwd"));
    }

    @Test
    public void aPictureWithoutAnExtensionBecomesTheAvatar() throws Exception {
        MeRoute.session("zhaoliu", "Zl@123456");
        PersonalInfoActivity info = openInfo();
        // A gallery folder with no dot in its path, as /storage/emulated/0/Pictures.
        File pictures = java.nio.file.Files.createTempDirectory("Pictures").toFile();
        // deleteOnExit runs in reverse order of registration. The file, registered after its
        // folder, is removed first, so the folder is empty when its turn comes.
        pictures.deleteOnExit();
        // The file is named without an extension, but its content is still a PNG.
        File picture = new File(pictures, "me");
        picture.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        info.findViewById(R.id.rl_head).performClick();
        MainTabs.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(com.quaralia.ui.R.string.album)).performClick();
        ShadowActivity.IntentForResult album = shadowOf(info).getNextStartedActivityForResult();
        // Same album path as the photo test; the success toast proves that a name with no
        // extension is accepted.
        shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil("photo changed", () -> info.getString(R.string.user_change_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
