// Stand-in for the com.download.library downloader (not served here): a plain HttpURLConnection GET
// into a file, following redirects (also between http and https).
package com.download.library

import android.content.Context
import android.text.TextUtils
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class DownloadImpl private constructor(private val context: Context) {

    fun url(url: String) = ResourceRequest(context, url)

    companion object {
        @JvmStatic
        fun getInstance(context: Context): DownloadImpl = DownloadImpl(context.applicationContext)
    }
}

class ResourceRequest internal constructor(private val context: Context, private val url: String) {
    private var target: File? = null

    fun target(file: File) = apply { target = file }

    /**
     * Downloads into the target file (by default a file under <cacheDir>/download) and returns it;
     * throws on an HTTP error or I/O failure.
     */
    fun get(): File? {
        // These checks throw before any network work starts.
        if (TextUtils.isEmpty(url)) {
            throw NullPointerException("url can't be empty .")
        }
        val downloadDir = File(context.cacheDir, "download")
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        val file = target ?: File(downloadDir, url.substringAfterLast('/'))
        var location = URL(url)
        repeat(10) {
            val connection = location.openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            when (val code = connection.responseCode) {
                in 300..399 -> location = URL(location, connection.getHeaderField("Location"))
                in 200..299 -> {
                    file.parentFile?.mkdirs()
                    connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
                    return file
                }
                else -> throw IOException("HTTP $code for $location")
            }
            connection.disconnect()
        }
        throw IOException("Too many redirects for $url")
    }
}
