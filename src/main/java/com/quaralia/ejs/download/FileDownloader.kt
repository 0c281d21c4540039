package com.quaralia.ejs.download

import a.a.a_2
import a.a.d_2
import a.a.f_2

import android.net.Uri

import com.quaralia.core.application.AppContext

import d.a.a.h
import d.t
import d.u

import okhttp3.ResponseBody

import java.io.File
import java.io.InputStream
import java.io.OutputStream

object FileDownloader {

    fun download(url: String?, dir: String?, fileName: String?): d_2<DownloadState> {
        if (url.isNullOrEmpty()) {
            return d_2.a(Throwable("empty url"))
        }
        if (dir.isNullOrEmpty()) {
            return d_2.a(Throwable("empty dir"))
        }
        if (fileName.isNullOrEmpty()) {
            return d_2.a(Throwable("empty fileName"))
        }
        // The base URL here is only a placeholder, since the request always passes a full URL.
        return u.a_2().a("https://f.s/").a(h.a()).a().a(DownloadApi::class.java)
                .downloadFile(url).a { writeResponseToFile(it, dir, fileName) }
    }

    private fun writeResponseToFile(response: t<ResponseBody>, dir: String, fileName: String): d_2<DownloadState> {
        val dirFile = File(dir)
        if (!dirFile.exists())
            dirFile.mkdirs()
        val file = File(dir, fileName)
        // LATEST backpressure keeps only the newest progress state, so a slow subscriber skips
        // updates.
        return d_2.a(f_2 { emitter ->
            val body = response.e()
            if (body == null) {
                emitter.a(Throwable("empty response body"))
                return@f_2
            }
            body.contentType()
            var inputStream: InputStream? = null
            var fos: OutputStream? = null
            val state = DownloadState()
            // Concatenated without a separator, so dir must end with one for the path to match the
            // file written.
            state.fileName = dir + fileName
            try {
                val fileReader = ByteArray(8192)
                var read: Int
                inputStream = body.byteStream()
                fos = AppContext.getApplication().contentResolver.openOutputStream(Uri.fromFile(file))
                state.total = body.contentLength()
                while (true) {
                    read = inputStream!!.read(fileReader)
                    // stop early once the subscriber cancels
                    if (read != -1 && !emitter.b()) {
                        fos!!.write(fileReader, 0, read)
                        state.downloaded += read
                        // The same state object is emitted every time, so subscribers see it keep
                        // changing after they get it.
                        emitter.a(state)
                    } else {
                        break
                    }
                }
                fos!!.flush()
            } catch (e: Exception) {
                file.delete()
                emitter.a(e)
            } finally {
                inputStream?.close()
                fos?.close()
                // Completion is decided here after streams close; a cancelled or short read
                // reports unfinished, even after an earlier error.
                if (state.downloaded == state.total) {
                    emitter.k_()
                } else {
                    emitter.a(Throwable("download unfinished"))
                }
            }
        }, a_2.LATEST)
    }

}
