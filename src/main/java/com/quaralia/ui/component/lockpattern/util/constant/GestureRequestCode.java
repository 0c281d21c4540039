package com.quaralia.ui.component.lockpattern.util.constant;

/**
 * Request codes of the security-setting flows (gesture create/reset/close, fingerprint verify).
 */
public class GestureRequestCode {
    /**
     * Each code must differ from the others and from other request codes a caller handles, such as
     * ScanCaptureActivity.REQUEST_CODE 0x1011.
     */
    public static final int REQUEST_CREATE = 0x2001;
    public static final int REQUEST_RESET = 0x2002;
    public static final int REQUEST_CLOSE = 0x2003;
    public static final int REQUEST_FINGER = 0x2004;
}
