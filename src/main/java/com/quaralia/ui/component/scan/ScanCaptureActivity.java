// Stand-in: the camera scanner screen; the code is typed in (see README, Stand-ins).
package com.quaralia.ui.component.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaralia.ui.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * STAND-IN for the QR/barcode scanner: no camera/decoding library is available, so this screen
 * takes the code text typed in and returns it the way a scan would, as RESULT_OK with the text in
 * {@link #SCAN_RESULT} for {@link #REQUEST_CODE}.
 */
public class ScanCaptureActivity extends FrmBaseActivity {

    /**
     * Callers match this code in onActivityResult and read SCAN_RESULT when the result is
     * RESULT_OK.
     */
    public static final int REQUEST_CODE = 0x1011;
    /** Intent extra of the decoded text. */
    public static final String SCAN_RESULT = "SCAN_RESULT";

    private EditText etCode;

    public static void go(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ScanCaptureActivity.class), REQUEST_CODE);
    }

    /**
     * The result goes to the fragment's onActivityResult. Support-library fragments accept only
     * request codes in the lower 16 bits, and 0x1011 fits.
     */
    public static void go(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getContext(), ScanCaptureActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.frm_scan_activity);
        setTitle(getString(R.string.scan_title));
        etCode = (EditText) findViewById(R.id.frm_scan_code);
        findViewById(R.id.frm_scan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed. Blank input leaves the screen open, and Back returns
                // RESULT_CANCELED with no data.
                String code = etCode.getText().toString().trim();
                if (!TextUtils.isEmpty(code)) {
                    Intent data = new Intent();
                    data.putExtra(SCAN_RESULT, code);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }
}
