/*
 * Holds a shared integer code for an event named for the EJS main page resuming.
 */
package com.quaralia.dl.util;

public class ZTB_MessageEvent {
    public static int EJS_MAIN_ONRESUME = 666;
}
