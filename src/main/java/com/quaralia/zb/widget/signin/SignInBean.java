/*
 * One attendance record, filled by Gson from JSON keys with the same names and also stored in the
 * offline queue.
 */
package com.quaralia.zb.widget.signin;

public class SignInBean {
	public String attendlocation;
	public String attendtime;
}
