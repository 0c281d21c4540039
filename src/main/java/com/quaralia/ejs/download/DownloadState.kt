/*
 * Mutable progress record holding the byte total, the bytes written so far and the target path.
 */
package com.quaralia.ejs.download

class DownloadState {
    var total: Long = 0
    var downloaded: Long = 0

    var fileName = ""
}
