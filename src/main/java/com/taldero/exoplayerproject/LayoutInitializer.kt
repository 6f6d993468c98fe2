package com.taldero.exoplayerproject

import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.gazeteciler.R

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.exoplayer2.video.VideoSize

import kotlin.jvm.internal.Ref

/**
 * Runs the given block for both player layouts: the fullscreen one first and the small one last, so the small
 * layout ends up holding the video texture and the pause button that notifyActivityPaused clicks.
 */
class LayoutInitializer(private val block: LayoutInitializer.(ViewGroup, Boolean) -> Unit, val bigLayout: ViewGroup, val smallLayout: ViewGroup) {

    fun invoke() {
        block(bigLayout, true)
        block(smallLayout, false)
    }
}

/** Shows or hides one layout's controls; the title block only belongs to the fullscreen layout. */
internal fun setControlsVisibility(visibility: Int, ll1: LinearLayout, ll2: LinearLayout, karartı: ImageView, gotFull: Boolean, öneÇıkan: ConstraintLayout) {
    ll1.visibility = visibility
    ll2.visibility = visibility
    karartı.visibility = visibility
    if (gotFull) öneÇıkan.visibility = visibility
}

/** The play button: starts playback, switches both layouts to pause and hides the thumbnails and controls. */
class PlayTapListener(private val layouts: LayoutInitializer, private val ll1: LinearLayout, private val ll2: LinearLayout, private val karartı: ImageView,
                      private val gotFull: Boolean, private val öneÇıkan: ConstraintLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        ExoFuncLib.player.setPlayWhenReady(true)
        for (layout in arrayOf(layouts.bigLayout, layouts.smallLayout)) {
            layout.findViewById<View>(R.id.exo_play).visibility = View.GONE
            layout.findViewById<View>(R.id.exo_pause).visibility = View.VISIBLE
            layout.findViewById<View>(R.id.exo_placeholder).visibility = View.GONE
        }
        setControlsVisibility(View.INVISIBLE, ll1, ll2, karartı, gotFull, öneÇıkan)
    }
}

/** A tap on the player shows its controls when they are hidden and hides them when they are shown. */
class LayoutTapListener(private val ll1: LinearLayout, private val ll2: LinearLayout, private val karartı: ImageView,
                        private val gotFull: Boolean, private val öneÇıkan: ConstraintLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        val visibility = if (ll1.visibility == View.VISIBLE) View.INVISIBLE else View.VISIBLE
        setControlsVisibility(visibility, ll1, ll2, karartı, gotFull, öneÇıkan)
    }
}

/** Dragging the seek bar seeks the player; the bar spans the whole duration (ProgressTimer uses the same scale). */
class SeekListener : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val duration = ExoFuncLib.player.duration
        if (fromUser && duration > 0) ExoFuncLib.player.seekTo(duration * progress / seekBar.max)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}

/** Shows the duration once, when the media first gets ready. */
class PlayerEventListener(layouts: LayoutInitializer, private val ready: Ref.BooleanRef, private val duration: TextView) : Player.EventListener {

    override fun onPlaybackStateChanged(state: Int) {
        if (state == Player.STATE_READY && !ready.element) {
            ready.element = true
            duration.text = ExoFuncLib.textFromMilliseconds(ExoFuncLib.player.duration)
        }
    }
}

/** Keeps the video's aspect ratio (width x pixel ratio / height) in both layouts. */
class VideoSizeListener(private val layouts: LayoutInitializer) : VideoListener {

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val ratio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
        ExoFuncLib.setAspectRatio(layouts.bigLayout, ratio)
        ExoFuncLib.setAspectRatio(layouts.smallLayout, ratio)
    }
}
