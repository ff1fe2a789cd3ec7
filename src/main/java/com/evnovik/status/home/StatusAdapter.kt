/*
 * Shows status media files as rows in a RecyclerView, each with a fading thumbnail, a play icon
 * for videos and download and share buttons. updateFiles replaces the whole list and refreshes
 * every row, and bind sets up each row's content. A single click handler finds the row's file by
 * adapter position. Download copies the file into a statusSaver folder on external storage, asks
 * the media scanner to index it, shows a toast and then asks downloadListener for an interstitial
 * ad. Share is handed to MediaActions, and tapping a video thumbnail opens VideoActivity with the
 * file's path.
 */
package com.evnovik.status.home

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.evnovik.status.R
import com.evnovik.status.ResourceIds
import com.evnovik.status.util.MediaUtils.MediaActions
import com.evnovik.status.video.VideoActivity
import org.apache.commons.io.FileUtils
import java.io.File

class StatusAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter positions are indexes into this list, and onClick reads it by adapterPosition, so it
     * must only change together with a notify call such as the one in updateFiles.
     */
    val files: ArrayList<File> = ArrayList()
    /**
     * Must be assigned before the first download click, because onClick calls showInterstitialAd
     * after every saved copy and an unassigned lateinit throws.
     */
    lateinit var downloadListener : InterstitialAdHost

    override fun getItemCount(): Int {
        return files.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as StatusViewHolder).bind(files[position])
    }

    /**
     * Replaces rather than appends: it clears, copies in all of result, then refreshes every row.
     * Passing the adapter's own files list would clear it first and leave it empty.
     */
    fun updateFiles(result: ArrayList<File>) {
        clearFiles()
        files.addAll(result)
        notifyDataSetChanged()
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself, while parent still
     * supplies the layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_status_item, parent, false)
        return StatusViewHolder(itemView,context)
    }

    private fun clearFiles() {
        files.clear()
    }

    /**
     * One listener serves the download text, the share text and the thumbnail, and onClick tells
     * them apart by view id.
     */
    inner class StatusViewHolder(itemView: View, private val context : Context) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Listeners are set once, when the holder is created, so a recycled row keeps them and
         * bind only changes content and visibility.
         */
        init {
            itemView.findViewById<AppCompatTextView>(ResourceIds.Id.downloadTv).setOnClickListener(this)
            itemView.findViewById<AppCompatTextView>(ResourceIds.Id.shareTv).setOnClickListener(this)
            itemView.findViewById<ImageView>(ResourceIds.Id.thumbnailIv).setOnClickListener(this)
        }

        /**
         * Fades from fully transparent to opaque over 200 ms and restarts on every bind.
         */
        private fun fadeIn(view: View) {
            val fadeIn = AlphaAnimation(0f, 1f)
            fadeIn.duration = 200
            view.startAnimation(fadeIn)
        }

        /**
         * Both branches set the play icon's and the download button's visibility because holders
         * are recycled. Otherwise an image row that once held a video would keep its play icon.
         */
        fun bind(file: File) {
            fadeIn(itemView)

            if (MediaActions.isVideo(context, file.path)) {
                itemView.findViewById<AppCompatImageView>(ResourceIds.Id.playIv).visibility = View.VISIBLE
                // thumbnail(0.1f) shows a tenth-size version first while the full frame loads.
                Glide.with(context).load(Uri.fromFile(File(file.path))).thumbnail(0.1f).into(itemView.findViewById<ImageView>(ResourceIds.Id.thumbnailIv))
            } else {
                itemView.findViewById<AppCompatImageView>(ResourceIds.Id.playIv).visibility = View.GONE
                Glide.with(context).load(file).into(itemView.findViewById<ImageView>(ResourceIds.Id.thumbnailIv))
            }

            // Files already in the save folder need no download button
            if(file.absolutePath.contains("/statusSaver"))itemView.findViewById<AppCompatTextView>(ResourceIds.Id.downloadTv).visibility = View.GONE
            else itemView.findViewById<AppCompatTextView>(ResourceIds.Id.downloadTv).visibility = View.VISIBLE
        }

        override fun onClick(view: View?) {
            // adapterPosition is the row's current index, so the click acts on the file the row
            // shows now.
            val file = files[adapterPosition]

            // Download Button Click
            if (view!!.id == R.id.downloadTv) {
                // The copy keeps the file name, so Status.jpg goes to <external
                // storage>/statusSaver/Status.jpg. FileUtils.copyFile creates a missing folder and
                // overwrites a file that is already there with the same name.
                val videoSrc = file
                val videoDest = Environment.getExternalStorageDirectory().toString() + "/statusSaver/" + file.name
                val finalVideo = File(videoDest)
                FileUtils.copyFile(videoSrc, finalVideo)
                // The scan has to come after the copy so the gallery finds the new file.
                MediaActions.scanFile(context,finalVideo)
                Toast.makeText(context, context.getString(R.string.status_saved_to_gallery), Toast.LENGTH_SHORT).show()
                downloadListener.showInterstitialAd()
            }

            // Share Button Click
            if (view.id == R.id.shareTv) {
                // shareFile does nothing if the file no longer exists.
                MediaActions.shareFile(context,file)
            }

            // On thumbnail click
            if (view.id == R.id.thumbnailIv) {
                // If video then open PLayer
                if (MediaActions.isVideo(context, file.path)) {
                    // Only videos react to a thumbnail tap. VideoActivity gets the absolute path
                    // under the "path" extra.
                    val resIntent = Intent(context, VideoActivity::class.java)
                    resIntent.putExtra("path", file.absolutePath)

                    // Check for API and start activity along with the shared element transition
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The cast requires the adapter's context to be an Activity. The thumbnail
                        // is the shared element under the name "video", which the opened screen
                        // must also use for the animation to join the two views.
                        val options = ActivityOptions.makeSceneTransitionAnimation(context as Activity, itemView.findViewById<ImageView>(ResourceIds.Id.thumbnailIv), "video")
                        context.startActivity(resIntent, options.toBundle())
                    } else {
                        context.startActivity(resIntent)
                    }
                }
            }
        }
    }
}
