/*
 * A caller starts the chooser through go or start, which pack two extras. onCreate reads them,
 * picks the root folder, builds an adapter over the shared files list and opens the root. open()
 * refills that list, both when entering a folder and when going back; current tracks the folder on
 * screen, and root is the lowest folder Back returns to. Ticks are kept as absolute paths that
 * survive folder changes, so files ticked in several folders come back together. Every result
 * leaves through returnResult, which sets RESULT_OK and finishes.
 */
package com.quaralia.ui.component.filechoose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.quaralia.core.util.common.StorageUtil;
import com.quaralia.ejs.view.EJSHost;
import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * File chooser: browses folders (folders first, then files, by name) and returns the chosen path in
 * the "resultData" extra; in multi-select mode the ticked paths are returned as a JSON array string
 * {@code ["a","b"]} when the nav-bar confirm button is pressed.
 */
public class FileChoose2Activity extends FrmBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The caller reads the chosen path or the JSON array under this key.
     */
    public static final String RESULT_DATA = "resultData";
    private static final String EXTRA_MULTI = "multi";
    private static final String EXTRA_SHOW_LOCAL = "showLocal";

    private File root;
    private File current;
    private boolean multi;
    private final List<File> files = new ArrayList<>();
    /**
     * A LinkedHashSet drops duplicate ticks and keeps tick order, which the returned JSON array
     * follows.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    /**
     * The adapter wraps the files list itself, so open() edits the list in place and then notifies
     * the adapter.
     */
    private ArrayAdapter<File> adapter;

    /**
     * @param multiFlag 1 = several files may be ticked
     * @param showLocal true = browse the whole device storage, false = only the app's download folder
     */
    public static void go(Fragment fragment, int multiFlag, boolean showLocal, int requestCode) {
        fragment.startActivityForResult(getIntent(fragment.getContext(), multiFlag, showLocal), requestCode);
    }

    public static void start(EJSHost host, int requestCode) {
        Fragment fragment = host.getPageControl().getFragment();
        // On a fragment page the result goes to the fragment's onActivityResult, otherwise to the
        // activity. Either way this entry is single-select over the whole storage.
        if (fragment != null) {
            go(fragment, 0, true, requestCode);
        } else {
            host.getPageControl().getActivity().startActivityForResult(
                    getIntent(host.getPageControl().getContext(), 0, true), requestCode);
        }
    }

    private static Intent getIntent(Context context, int multiFlag, boolean showLocal) {
        Intent intent = new Intent(context, FileChoose2Activity.class);
        intent.putExtra(EXTRA_MULTI, multiFlag);
        intent.putExtra(EXTRA_SHOW_LOCAL, showLocal);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_filechoose_activity);
        // Only a value of exactly 1 turns on multi-select; a missing extra defaults to 0, and 2
        // also means single-select.
        multi = getIntent().getIntExtra(EXTRA_MULTI, 0) == 1;
        // When the extra is missing, the whole external storage is browsed.
        root = getIntent().getBooleanExtra(EXTRA_SHOW_LOCAL, true)
                ? Environment.getExternalStorageDirectory() : new File(StorageUtil.getStoragePath());
        if (multi) {
            // The confirm button takes right text slot 0, and onNbRight then returns the ticks.
            getNbViewHolder().nbRight[0].setText(getString(R.string.confirm));
            getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        }
        // The layout argument 0 is never used, because getView inflates each row itself and
        // ignores convertView.
        adapter = new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                File file = getItem(position);
                // In multi mode only files get a checkbox; folders stay plain rows, so a tap on
                // them still opens them.
                boolean check = multi && file.isFile();
                View view = View.inflate(getContext(), check ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_1, null);
                ((TextView) view).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                if (check) {
                    ((CheckedTextView) view).setChecked(selected.contains(file.getAbsolutePath()));
                }
                return view;
            }
        };
        ListView listView = (ListView) findViewById(R.id.frm_filechoose_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        open(root);
    }

    private void open(File dir) {
        current = dir;
        setTitle(dir.getName());
        files.clear();
        // listFiles returns null for an unreadable folder; the list is then simply shown empty.
        File[] list = dir.listFiles();
        if (list != null) {
            files.addAll(Arrays.asList(list));
        }
        // Folders come first, then names compared ignoring case; for example [b.txt, C/, a.txt,
        // A/] becomes [A/, C/, a.txt, b.txt].
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = files.get(position);
        if (file.isDirectory()) {
            open(file);
        } else if (multi) {
            // Toggles the tick: remove returns true when the path was present (untick), otherwise
            // the path is added.
            if (!selected.remove(file.getAbsolutePath())) {
                selected.add(file.getAbsolutePath());
            }
            adapter.notifyDataSetChanged();
        } else {
            returnResult(file.getAbsolutePath());
        }
    }

    @Override
    public void onNbRight(View v, int index) {
        super.onNbRight(v, index);
        // With nothing ticked the button does nothing and the screen stays open.
        if (multi && !selected.isEmpty()) {
            returnResult(new GsonBuilder().disableHtmlEscaping().create().toJson(selected));
        }
    }

    @Override
    public void onNbBack() {
        // The nav-bar back button goes through the same step-up-one-folder logic as the system
        // Back key.
        onBackPressed();
    }

    /**
     * Back goes up one folder until the starting folder is reached.
     */
    @Override
    public void onBackPressed() {
        // Stops at root. The null check also ends the walk at the top of the filesystem, and the
        // screen closes there.
        if (!current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    private void returnResult(String path) {
        Intent data = new Intent();
        data.putExtra(RESULT_DATA, path);
        setResult(RESULT_OK, data);
        finish();
    }
}
