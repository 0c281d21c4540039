// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for a screen of another program that a plugin opens (an IM chat, the IM settings, the
 * PC-login confirmation): it shows the title it is given (e.g. the chat's name) and the text.
 */
public class StandInPageActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TEXT = "text";

    public static void go(Context context, String title, String text) {
        Intent intent = new Intent(context, StandInPageActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        setTitle(title);
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text == null || text.isEmpty() ? title : title + "\n" + text);
        setContentView(view);
    }
}
