/*
 * Everything happens in onCreate: the view gets its controller, takes the path from the launching
 * intent and starts at once, so playback needs no tap.
 */
package com.evnovik.status.video

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.MediaController
import android.widget.VideoView
import com.evnovik.status.R
import com.evnovik.status.ResourceIds

/**
 * Plays the video file named by the "path" extra, with play/pause controls.
 */
class VideoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        val videoPv = findViewById<VideoView>(ResourceIds.Id.videoPv)
        videoPv.setMediaController(MediaController(this))
        // HomeActivity puts the file's absolute path under this key.
        videoPv.setVideoPath(intent.getStringExtra("path"))
        videoPv.start()
    }
}
