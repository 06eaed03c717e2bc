package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.core.content.FileProvider
import com.zenrivio.app.R
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads fileUrl into the app's files on a worker thread as soon as it is created, then offers
 * the file to a viewer through a chooser on the main thread. A failed download only logs.
 */
class DownloadTask(private val context: Context, private val fileUrl: String) : Runnable {

    init {
        Thread(this).start()
    }

    override fun run() {
        try {
            val connection = URL(fileUrl).openConnection() as HttpURLConnection
            val file = File(context.filesDir, Uri.parse(fileUrl).lastPathSegment ?: "contract")
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            // "application/pdf; charset=..." keeps only the media type
            val type = connection.contentType?.substringBefore(";") ?: "*/*"
            println("Fichero descargado en: ${file.absolutePath}")
            Handler(Looper.getMainLooper()).post { offer(file, type) }
        } catch (e: Exception) {
            println("Error al descargar el fichero: $e")
        }
    }

    private fun offer(file: File, type: String) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val viewIntent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, type)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(viewIntent, context.getString(R.string.open_file_with)))
    }
}
