/*
 * Downloads a URL into dir/fileName and reports progress as a Flowable of DownloadState. download
 * checks its arguments, issues a streamed GET through DownloadApi and flatMaps the response into
 * writeResponseToFile. That method copies the body in 8192-byte chunks and re-emits one mutated
 * DownloadState per chunk. It signals completion only after both streams close.
 */
package com.quaralia.ejs.download

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe

import android.net.Uri

import com.quaralia.core.application.FrmApplication

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.Response
import retrofit2.Retrofit

import okhttp3.ResponseBody

import java.io.File
import java.io.InputStream
import java.io.OutputStream

object FileDownloader {

    /**
     * Each null or empty argument yields an immediate error Flowable naming it, before any network
     * setup.
     */
    fun download(url: String?, dir: String?, fileName: String?): Flowable<DownloadState> {
        if (url.isNullOrEmpty()) {
            return Flowable.error(Throwable("empty url"))
        }
        if (dir.isNullOrEmpty()) {
            return Flowable.error(Throwable("empty dir"))
        }
        if (fileName.isNullOrEmpty()) {
            return Flowable.error(Throwable("empty fileName"))
        }
        // Retrofit requires a base URL, but @Url in DownloadApi overrides it with the absolute
        // download address.
        return Retrofit.Builder().baseUrl("https://f.s/").addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(DownloadApi::class.java)
                .downloadFile(url).flatMap { writeResponseToFile(it, dir, fileName) }
    }

    private fun writeResponseToFile(response: Response<ResponseBody>, dir: String, fileName: String): Flowable<DownloadState> {
        val dirFile = File(dir)
        if (!dirFile.exists())
            dirFile.mkdirs()
        val file = File(dir, fileName)
        return Flowable.create(FlowableOnSubscribe { emitter ->
            val body = response.body()
            if (body == null) {
                emitter.onError(Throwable("empty response body"))
                return@FlowableOnSubscribe
            }
            body.contentType()
            var inputStream: InputStream? = null
            var fos: OutputStream? = null
            val state = DownloadState()
            var failed = false
            // The path is dir and fileName joined with no separator, so "/data/dl/" plus "a.zip"
            // gives "/data/dl/a.zip".
            state.fileName = dir + fileName
            try {
                val fileReader = ByteArray(8192)
                var read: Int
                inputStream = body.byteStream()
                fos = FrmApplication.getApplication().contentResolver.openOutputStream(Uri.fromFile(file))
                // contentLength is -1 when unknown, and the completion check then treats any end
                // of stream as success.
                state.total = body.contentLength()
                while (true) {
                    read = inputStream!!.read(fileReader)
                    // stop early once the subscriber cancels
                    if (read != -1 && !emitter.isCancelled) {
                        fos!!.write(fileReader, 0, read)
                        state.downloaded += read
                        // The same state object is emitted each time, and LATEST backpressure lets
                        // slow subscribers skip counts.
                        emitter.onNext(state)
                    } else {
                        break
                    }
                }
                fos!!.flush()
            } catch (e: Exception) {
                // The partial file is removed, and failed stops the finally block from signalling
                // again.
                file.delete()
                failed = true
                emitter.onError(e)
            } finally {
                inputStream?.close()
                fos?.close()
                // Completion is decided here after streams close; a short read reports unfinished,
                // while an earlier error or a cancellation signals nothing more.
                if (!failed && !emitter.isCancelled) {
                    // For example, 1000 of 1000 bytes completes, while 600 of 1000 reports the
                    // download as unfinished.
                    if (state.downloaded == state.total || state.total < 0) {
                        emitter.onComplete()
                    } else {
                        emitter.onError(Throwable("download unfinished"))
                    }
                }
            }
        }, BackpressureStrategy.LATEST)
    }

}
