/*
 * Robolectric tests of the file manager screen and its search screen, run against real files
 * written into the app's "download" storage folder before each test. Helpers read the screen by
 * walking the view tree: lists gathers the row titles of every RecyclerView, rowOf climbs from a
 * matched text to its row so it can be tapped or long-pressed, and menuItems finds the list of the
 * latest dialog so a menu entry can be picked by position. After any step that changes a list,
 * relayout re-measures and re-lays out the window so the RecyclerViews attach rows for the new
 * data before they are read. The tests cover the type tabs, sort order, open, send, delete,
 * rename, selection across tabs, picking a file for a plugin caller, and search.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.plugin.manager.PluginManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileManageTest {

    private File dir;

    /** Downloaded files of every kind, older to newer in the order given. */
    @Before
    public void downloadedFiles() throws Exception {
        dir = new File(StorageUtil.getStoragePath("download"));
        // Eight names cover every tab the tests read: docx, txt and upper-case PDF share a tab,
        // png and zip each have one, bin and the extensionless README share another, and the tests
        // expect part.temp in no list at all.
        String[] names = {"plan.docx", "site.png", "notes.txt", "tender.zip", "data.bin", "bid.PDF", "README", "part.temp"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(dir, names[i]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Sizes grow by 100 bytes per position, so each file has a known length: site.png
                // at index 1 is 200 bytes, which the pick test reads back as "size".
                out.write(new byte[100 * (i + 1)]);
            }
            // Modification times one minute apart make time order certain: plan.docx is oldest and
            // part.temp newest, so the default order plan, notes, bid is oldest first.
            file.setLastModified(1_700_000_000_000L + i * 60_000L);
        }
    }

    private static FileManageActivity open(Intent intent) {
        return Robolectric.buildActivity(FileManageActivity.class, intent).setup().get();
    }

    private static Intent myFiles() {
        return new Intent(RuntimeEnvironment.getApplication(), FileManageActivity.class);
    }

    /** File names of the rows shown in each list on the screen, in row order. */
    private static List<List<String>> lists(View root) {
        // Gives one list per RecyclerView in depth-first order, holding only rows attached as
        // children, so rows not laid out yet are missing until relayout runs.
        List<List<String>> lists = new ArrayList<>();
        collect(root, lists);
        return lists;
    }

    private static void collect(View view, List<List<String>> lists) {
        if (view instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) view;
            List<String> names = new ArrayList<>();
            for (int i = 0; i < rv.getChildCount(); i++) {
                // Every child row must contain tv_title; one without it makes findViewById return
                // null and getText throw.
                names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
            }
            lists.add(names);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }

    private static List<String> listWith(Activity activity, String name) {
        // Only lists inside the ViewPager count, and the first one holding the name wins; no match
        // gives an empty list, which is how the first test shows part.temp is not listed.
        for (List<String> list : lists(activity.findViewById(R.id.vp))) {
            if (list.contains(name)) {
                return list;
            }
        }
        return new ArrayList<>();
    }

    private static View rowOf(View view) {
        // The view must lie inside a row whose id is rl_root; otherwise the climb passes the top
        // of the window and fails with an exception.
        while (view.getId() != R.id.rl_root) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The list of the long-press menu last shown. */
    private static ListView menuItems() {
        // Takes the first ListView, depth-first, in the window of the newest dialog, which after a
        // long press is the row's menu.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    }

    /**
     * Depth-first, pre-order search that returns the view itself when it matches and null when
     * nothing under it does.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String count(Activity activity) {
        // tv_tips carries the count text, compared against myfile_count formatted with the
        // expected number.
        return ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString();
    }

    /** Long-presses the row of name, chooses rename, checks the name offered and confirms newName. */
    private static void rename(Activity activity, String name, String offered, String newName) {
        // The offered text is the name without its extension: "plan.docx" offers "plan" and, once
        // "plan2" is confirmed, becomes plan2.docx, while README, having no dot, offers itself.
        rowOf(MainTabs.find(activity.getWindow().getDecorView(), name)).performLongClick();
        MainTabs.choose(activity.getString(R.string.myfile_rename));
        EditText field = ShadowDialog.getLatestDialog().findViewById(com.quaralia.ui.R.id.im_dialog_et);
        assertEquals(offered, field.getText().toString());
        field.setText(newName);
        // The confirm button is looked up in the latest dialog again, which is still the rename
        // dialog, and relayout follows so the renamed row is attached.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        relayout(activity);
    }

    private static FileManageSearchActivity search(String keyword) {
        FileManageActivity files = open(myFiles());
        // The first right-hand image of the navigation bar starts the search screen for a result;
        // its intent is taken from the shadow and used to build that screen.
        files.getNbViewHolder().nbRightImages[0].performClick();
        FileManageSearchActivity searching = Robolectric.buildActivity(FileManageSearchActivity.class,
                shadowOf(files).getNextStartedActivityForResult().intent).setup().get();
        TextView field = searching.findViewById(com.quaralia.ui.R.id.frm_nb_search_text);
        field.setText(keyword);
        // Setting the text alone does not search; the IME search action starts it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return searching;
    }

    private static void relayout(Activity activity) {
        advance(300);
        View root = activity.getWindow().getDecorView();
        // Exact specs at the decor view's current size, then layout, make every RecyclerView bind
        // rows for its current data so lists reads what the screen now holds.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }

    @Test
    public void tabsSortFilesByTypeAndTimeAndALongPressOpensSendsOrDeletes() throws Exception {
        // A caller shows the downloaded files of one folder through workplatform's goShowDownloadFile.
        new File(StorageUtil.getStoragePath("other"), "elsewhere.docx").createNewFile();
        Map<String, String> params = new HashMap<>();
        params.put("method", "goShowDownloadFile");
        params.put("path", dir.getAbsolutePath());
        params.put("title", "下载的文件");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PluginManager.getInstance().invoke(caller, "workplatform.provider.openNewPage", params, null);
        FileManageActivity files = MeRoute.start(FileManageActivity.class);
        assertEquals("下载的文件", files.getNbViewHolder().nbTitle.getText().toString());
        // The count shows the files of the current tab: 3 in the first tab (plan, notes, bid), 2
        // after switching to tv_other (data.bin, README).
        assertEquals(files.getString(R.string.myfile_count, "3"), count(files));
        // The extension's case is ignored, since bid.PDF joins the docx and txt files.
        assertEquals(Arrays.asList("plan.docx", "notes.txt", "bid.PDF"), listWith(files, "plan.docx"));
        assertEquals(Arrays.asList("site.png"), listWith(files, "site.png"));
        assertEquals(Arrays.asList("tender.zip"), listWith(files, "tender.zip"));
        assertEquals(Arrays.asList("data.bin", "README"), listWith(files, "data.bin"));
        assertTrue(listWith(files, "part.temp").isEmpty());
        files.findViewById(R.id.tv_other).performClick();
        assertEquals(files.getString(R.string.myfile_count, "2"), count(files));

        // tv_order reverses time order in every tab, newest first, as both asserts after relayout
        // show.
        files.findViewById(R.id.tv_order).performClick();
        relayout(files);
        assertEquals(Arrays.asList("bid.PDF", "notes.txt", "plan.docx"), listWith(files, "plan.docx"));
        assertEquals(Arrays.asList("README", "data.bin"), listWith(files, "data.bin"));

        files.findViewById(R.id.tv_word).performClick();
        // Back on the tv_word tab, a plain tap opens the file with ACTION_VIEW and a MIME type
        // taken from its extension.
        rowOf(MainTabs.find(files.getWindow().getDecorView(), "notes.txt")).performClick();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());

        rowOf(MainTabs.find(files.getWindow().getDecorView(), "notes.txt")).performLongClick();
        // The long-press menu has four entries; position 1 starts a chooser and position 2 deletes
        // the file from disk and from the list.
        assertEquals(4, menuItems().getAdapter().getCount());
        ListView items = menuItems();
        items.performItemClick(items.getChildAt(1), 1, 1);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        rowOf(MainTabs.find(files.getWindow().getDecorView(), "notes.txt")).performLongClick();
        items = menuItems();
        // The menu is looked up again after the second long press, because it is a new dialog.
        items.performItemClick(items.getChildAt(2), 2, 2);
        relayout(files);
        assertFalse(new File(dir, "notes.txt").exists());
        assertEquals(Arrays.asList("bid.PDF", "plan.docx"), listWith(files, "plan.docx"));
    }

    @Test
    public void aLongPressRenamesAFileWithOrWithoutAnExtension() throws Exception {
        // Opened without parameters, so it lists the download folder of the @Before method.
        FileManageActivity files = open(myFiles());
        rename(files, "plan.docx", "plan", "plan2");
        files.findViewById(R.id.tv_other).performClick();
        // README sits on the tv_other tab, so that tab is chosen before renaming it.
        rename(files, "README", "README", "README2");
        // Each renamed file keeps its place in its list because its modification time is
        // unchanged.
        assertEquals(Arrays.asList("plan2.docx", "notes.txt", "bid.PDF"), listWith(files, "plan2.docx"));
        assertEquals(Arrays.asList("data.bin", "README2"), listWith(files, "data.bin"));
        assertTrue(new File(dir, "plan2.docx").exists() && new File(dir, "README2").exists());
    }

    @Test
    public void deleteTakesTheTickedFilesOfEveryTabAndNeedsOne() throws Exception {
        FileManageActivity files = open(myFiles());
        // With no title passed, the navigation bar shows the default myfile_title.
        assertEquals(files.getString(R.string.myfile_title), files.getNbViewHolder().nbTitle.getText().toString());
        files.findViewById(R.id.tv_delete).performClick();
        // Deleting with nothing ticked only shows the myfile_delete_empty toast.
        files.findViewById(R.id.btn_del).performClick();
        assertEquals(files.getString(R.string.myfile_delete_empty), ShadowToast.getTextOfLatestToast());

        // In delete mode a tap ticks a row rather than opening it; plan.docx and bid.PDF are
        // ticked in the document tab.
        rowOf(MainTabs.find(files.getWindow().getDecorView(), "plan.docx")).performClick();
        rowOf(MainTabs.find(files.getWindow().getDecorView(), "bid.PDF")).performClick();
        files.findViewById(R.id.tv_other).performClick();
        // tv_select ticks both files of the other tab, and the selected count of 4 shows that
        // ticks from the first tab are kept across tabs.
        files.findViewById(R.id.tv_select).performClick();
        advance(10);
        assertEquals(files.getString(R.string.myfile_selected_count, "4"),
                ((TextView) files.findViewById(R.id.tv_selectedcount)).getText().toString());
        files.findViewById(R.id.btn_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(files.getString(R.string.myfile_delete_confirm), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The action bar leaving the screen marks the end of the deletion, after which the disk
        // and lists are read.
        waitUntil("files deleted", () -> files.findViewById(R.id.rl_action).getVisibility() == View.GONE);
        relayout(files);

        List<String> left = new ArrayList<>(Arrays.asList(dir.list()));
        left.sort(null);
        // Exactly the four ticked files are gone; part.temp stays because no tab lists it, so it
        // could not be ticked.
        assertEquals(Arrays.asList("notes.txt", "part.temp", "site.png", "tender.zip"), left);
        assertEquals(Arrays.asList("notes.txt"), listWith(files, "notes.txt"));
        // The current tab is still tv_other, now empty, so the count reads 0.
        assertEquals(files.getString(R.string.myfile_count, "0"), count(files));
    }

    @Test
    public void aCallerPicksAFileThroughTheWorkplatformPlugin() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("method", "goSelectDownloadFile");
        // The request code travels as a string and is parsed into the code of the started
        // activity.
        params.put("requestcode", "12");
        PluginManager.getInstance().invoke(caller, "workplatform.provider.openNewPage", params, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(12, request.requestCode);

        // The IM client's received files are listed too.
        File received = new File(caller.getFilesDir(), "ccim/会议纪要.docx");
        received.getParentFile().mkdirs();
        received.createNewFile();
        FileManageActivity files = open(request.intent);
        assertEquals(files.getString(R.string.myfile_count, "4"), count(files));
        assertTrue(listWith(files, "plan.docx").contains("会议纪要.docx"));
        files.findViewById(R.id.tv_media).performClick();
        // In pick mode a tap on a row returns the file instead of opening it: the screen finishes
        // with RESULT_OK and a JSON string under "resultData".
        rowOf(MainTabs.find(files.getWindow().getDecorView(), "site.png")).performClick();
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        JsonObject result = JsonParser.parseString(shadowOf(files).getResultIntent().getStringExtra("resultData")).getAsJsonObject();
        assertEquals(new File(dir, "site.png").getAbsolutePath(), result.get("path").getAsString());
        // 200 bytes is the size written for site.png, index 1, in the @Before method.
        assertEquals(200, result.get("size").getAsLong());

        // A request code that is not a number is taken as 0.
        params.put("requestcode", "pick");
        PluginManager.getInstance().invoke(caller, "workplatform.provider.openNewPage", params, null);
        assertEquals(0, shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void searchFindsFilesByNameAcrossTabs() throws Exception {
        FileManageActivity files = open(myFiles());
        files.getNbViewHolder().nbRightImages[0].performClick();
        Intent search = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(FileManageSearchActivity.class.getName(), search.getComponent().getClassName());
        FileManageSearchActivity searching = Robolectric.buildActivity(FileManageSearchActivity.class, search).setup().get();
        TextView field = searching.findViewById(com.quaralia.ui.R.id.frm_nb_search_text);
        field.setText("te");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = searching.findViewById(com.quaralia.ui.R.id.frm_search_result);
        // Each poll re-lays out the result list, since results arrive after the search action and
        // rows attach only on layout.
        waitUntil("results", () -> {
            relayout(searching);
            return lists(results).get(0).size() == 3;
        });
        // Results form one list in time order, oldest first; part.temp also contains "te" yet is
        // not among them.
        assertEquals(Arrays.asList("site.png", "notes.txt", "tender.zip"), lists(results).get(0));
        rowOf(MainTabs.find(searching.getWindow().getDecorView(), "tender.zip")).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    }

    @Test
    public void searchResultsAreRenamedWithOrWithoutAnExtension() throws Exception {
        // The keyword "e" matches README's upper-case E because case is ignored, as the last
        // search test shows.
        FileManageSearchActivity searching = search("e");
        waitUntil("results", () -> {
            relayout(searching);
            return MainTabs.find(searching.getWindow().getDecorView(), "README") != null;
        });
        rename(searching, "README", "README", "READ ME");
        // The results are rescanned after a rename, so the test waits for the new name before
        // renaming another row.
        waitUntil("rescan", () -> {
            relayout(searching);
            return MainTabs.find(searching.getWindow().getDecorView(), "READ ME") != null;
        });
        rename(searching, "site.png", "site", "site2");
        assertTrue(new File(dir, "site2.png").exists() && new File(dir, "READ ME").exists());
    }

    @Test
    public void searchIgnoresTheCaseOfTheKeyword() throws Exception {
        new File(dir, "sample.txt").createNewFile();
        FileManageSearchActivity searching = search("SAMPLE");
        View results = searching.findViewById(com.quaralia.ui.R.id.frm_search_result);
        waitUntil("results", () -> {
            relayout(searching);
            // The waited-for condition is the check itself: exactly one result, sample.txt.
            return lists(results).get(0).equals(Arrays.asList("sample.txt"));
        });
    }

    @Test
    public void theThumbnailFolderIsNotListed() throws Exception {
        // A hidden .thumbnails folder with an image inside must not add rows to the image tab.
        File thumbnails = new File(dir, ".thumbnails");
        thumbnails.mkdirs();
        new File(thumbnails, "1700000000000.jpg").createNewFile();
        FileManageActivity files = open(myFiles());
        assertEquals(Arrays.asList("site.png"), listWith(files, "site.png"));
    }
}
