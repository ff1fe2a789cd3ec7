/*
 * Covers the activity's window with an inflated progress layout whose image Glide loads, and
 * removes it again. show and hide share the progressView field, and show first removes any overlay
 * it added earlier, so only one is ever attached.
 */
package com.evnovik.status.util

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evnovik.status.R
import com.evnovik.status.ResourceIds

class ProgressOverlay(context: Activity) {

    private val activity: Activity
    private lateinit var progressView: View
    private val parent: ViewGroup

    init {
        this.activity = context
        // Using the decor view's root places the overlay above all of the activity's content.
        parent = activity.window.decorView.rootView as ViewGroup

    }

    fun show(){
        // An overlay still shown from an earlier show() goes first, so hide() leaves none behind.
        if (::progressView.isInitialized) hide()
        // parent only provides layout params here, because addView attaches the view explicitly.
        progressView = LayoutInflater.from(activity).inflate(R.layout.layout_my_progress, parent,false)
        Glide.with(activity).load(R.drawable.progress_image).into(progressView.findViewById<ImageView>(ResourceIds.Id.progressIv))
        parent.addView(progressView)
    }

    fun hide(){
        // Removes only the most recently shown overlay. If that view is already detached,
        // removeView finds no child and changes nothing.
        parent.removeView(progressView)
    }
}
