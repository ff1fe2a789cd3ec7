/*
 * Helpers on the companion MediaActions, all for status media files. They sort a path into video
 * or image by its MIME type, make a new file visible to the media scanner and open a share
 * chooser. shareFile relies on isVideo to choose the MIME type it sends.
 */
package com.evnovik.status.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.MimeTypeMap
import java.io.File

class MediaUtils {
    companion object MediaActions {

        /**
         * On KitKat and later only this one file is scanned. Older versions broadcast a
         * media-mounted event for the whole external storage root instead.
         */
        fun scanFile(context : Context,f: File){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                mediaScanIntent.data = Uri.fromFile(f)
                context.sendBroadcast(mediaScanIntent)
            } else {
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())))
            }
        }

        fun isVideo(context : Context,path: String): Boolean {
            val uri = Uri.parse(path)
            val type = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                context.contentResolver.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase())
            }

            // An unknown extension or an unresolved type gives null, which counts as not a video.
            return type != null && type.startsWith("video")
        }

        /**
         * Works the same way as isVideo but checks for the image prefix, so an unknown type is
         * neither video nor image.
         */
        fun isImage(context : Context,path: String): Boolean {
            val uri = Uri.parse(path)
            val type = if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                context.contentResolver.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase())
            }

            return type != null && type.startsWith("image")
        }

        fun shareFile(context : Context,f: File) {
            val share = Intent(Intent.ACTION_SEND)
            if(f.exists()){
                share.type = if (isVideo(context, f.path)) "video/*" else "image/*"
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+f.absolutePath))
                share.putExtra(Intent.EXTRA_TEXT, "WhatsApp Status Downloaded Via https://play.google.com/store/apps/details?id=YOUR_APP_ID ")
                context.startActivity(Intent.createChooser(share, f.name))
            }
        }
    }
}
