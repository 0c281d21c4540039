/*
 * Edits a single profile value and hands the result to PersonalInfoEditPresenter. go starts the
 * screen for a result with pageTitle, text and key extras, and the presenter, started in onCreate,
 * calls showTextValue to fill the field. The navigation bar's left button cancels by finishing,
 * and its first right button saves the trimmed text through presenter.save.
 */
package com.quaralia.zb.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.zb.impl.IPersonalInfoEdit;
import com.quaralia.zb.presenter.PersonalInfoEditPresenter;

public class PersonalInfoEditActivity extends FrmBaseActivity implements IPersonalInfoEdit.IView {

    @BindView(R.id.et)
    EditText et;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    private IPersonalInfoEdit.IPersenter presenter;

    public static void go(Activity context, String title, String key, String text, int requestCode) {
        Intent intent = new Intent(context, PersonalInfoEditActivity.class);
        intent.putExtra("pageTitle", title);
        intent.putExtra("text", text);
        intent.putExtra("key", key);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.wpl_edit_activity);
        initView();
        presenter = new PersonalInfoEditPresenter(pageControl, this);
        presenter.start();
    }

    public void initView() {
        // The default back control is hidden and replaced with a Cancel label on the left and a
        // Save label in the first right slot.
        pageControl.getNbBar().hideNbBack();
        getNbViewHolder().nbLeft.setVisibility(View.VISIBLE);
        getNbViewHolder().nbLeft.setText(getString(R.string.cancel));
        getNbViewHolder().nbRight[0].setText(getString(com.quaralia.ui.R.string.save));
        getNbViewHolder().nbRight[0].setVisibility(View.VISIBLE);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et.setText("");
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds at least one character; tapping
                // ivClear drops the length to 0 and hides it again.
                if (s.length() < 1) {
                    ivClear.setVisibility(View.GONE);
                }
                else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void showTextValue(String key, String text) {
        // The key picks the keyboard by substring match, so a key such as shortmobile matches the
        // phone branch; any other key keeps the layout's input type.
        if (key.contains("mobile") || key.contains("phone")) {
            et.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        else if (key.contains("mail")) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        // setText also fires the watcher, so the clear icon matches the initial text. text must
        // not be null, because its length is used to place the cursor at the end.
        et.setText(text);
        et.setSelection(text.length());
        if (key.contains("shortmobile")) {
            // The 50-character limit is set after setText, so it bounds later edits and does not
            // cut the text already shown.
            et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        }

    }

    @Override
    public void onNbLeft(View view) {
        super.onNbLeft(view);
        finish();
    }

    @Override
    public void onNbRight(View v, int rightTag) {
        super.onNbRight(v, rightTag);
        String etText = et.getText().toString().trim();
        presenter.save(etText);
    }
}
