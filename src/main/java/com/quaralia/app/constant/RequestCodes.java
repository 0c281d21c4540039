/*
 * Holds one shared, mutable request code value: 666.
 */
package com.quaralia.app.constant;

public class RequestCodes {

    public static int requestCode = 666;

}
