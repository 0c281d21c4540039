// Stand-in: part of the replacement for the app's absent plugins (see README, Stand-ins).
package com.quaralia.stub.plugin.baidumap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the map plugin's place picker: there is no map, so the place is typed in (name,
 * then address). "确定" with a name returns RESULT_OK with extra "resultData" =
 * {"locations":[{"address","name"}]}; back returns RESULT_CANCELED.
 */
public class MapPickActivity extends Activity {

    public static final String EXTRA_TITLE = "PAGE_TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText name = new EditText(this);
        name.setHint("地点名称");
        final EditText address = new EditText(this);
        address.setHint("地址");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String placeName = name.getText().toString().trim();
                if (placeName.isEmpty()) {
                    name.setError("请输入地点");
                    return;
                }
                JsonObject place = new JsonObject();
                place.addProperty("address", address.getText().toString().trim());
                place.addProperty("name", placeName);
                JsonArray locations = new JsonArray();
                locations.add(place);
                JsonObject result = new JsonObject();
                result.add("locations", locations);
                setResult(RESULT_OK, new Intent().putExtra("resultData", result.toString()));
                finish();
            }
        });
        layout.addView(name);
        layout.addView(address);
        layout.addView(ok);
        setContentView(layout);
    }
}
