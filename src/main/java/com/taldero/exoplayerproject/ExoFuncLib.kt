/*
 * Drives one shared ExoPlayer across an inline and a fullscreen player layout, keeping their play,
 * pause, time and overlay views in step. createVideoPlayer must run first: it builds the player
 * that assignPlayer, dropPlayer and the layout handlers use, and it stores the optional play and
 * pause images that initiate applies. initiate readies both layouts with a thumbnail and zeroed
 * times. assignPlayer then removes the previous call's listeners and timer, wires both layouts
 * through a LayoutInitializer and prepares the link as a progressive source. The fullscreen button
 * moves the video output between the two texture views and reshapes the activity, while
 * hasFullscreen and currentFullscreenPlayerLayout let minimizeIfHasFullscreenPlayer undo that from
 * outside.
 */
package com.taldero.exoplayerproject

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import bilginpro.com.bilginpro.superhaber.DetaylarViewPager
import bilginpro.com.bilginpro.superhaber.MainActivity
import bilginpro.com.bilginpro.superhaber.MyDrawerLayout
import bilginpro.com.bilginpro.superhaber.Tipler.ud6nizleme
import bilginpro.com.bilginpro.superhaber.ThisApp.Companion.bar_in_details
import bilginpro.com.bilginpro.superhaber.u130ndirici
import bilginpro.com.superhaber.SwipeDownScrollView

import com.gazeteciler.R

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlin.jvm.internal.Ref

/**
 * Holds no instance state; every member lives in the companion, so all callers share one player
 * and one set of flags.
 */
class ExoFuncLib {


    companion object {

        /**
         * Set to true only after the layout initializer has stored currentPauseButton;
         * notifyActivityPaused checks it first, because reading the lateinit button before that
         * would throw.
         */
        var initialized: Boolean = false

        @SuppressLint("StaticFieldLeak")
        private lateinit var currentPauseButton: ImageButton

        /**
         * Set by every createVideoPlayer call, so a call without ids clears any earlier ones.
         */
        var playButtonResource: Int? = null
        var pauseButtonResource: Int? = null

        /**
         * Assigned only by createVideoPlayer; dropPlayer, assignPlayer and the layout handlers
         * throw if they read it before that has run.
         */
        lateinit var player: SimpleExoPlayer

        /**
         * Holds the fullscreen layout while fullscreen is on and null otherwise;
         * minimizeIfHasFullscreenPlayer clicks its fullscreen button to leave.
         */
        private var currentFullscreenPlayerLayout: ViewGroup? = null

        // What the initializer of the last assignPlayer call added to the shared player and
        // started. The next call removes and stops it, so earlier layouts are no longer updated.
        private val layoutCleanups = ArrayList<() -> Unit>()

        /**
         * Scales the layout's texture view so that a video of the given width-to-height ratio fits
         * inside the layout without distortion. The layout must already be measured, because a
         * zero height makes the screen ratio infinite or NaN and the scales meaningless.
         */
        internal fun setAspectRatio(playerLayout: ViewGroup, videoAspectRatio: Float) {

            val ekranAspectRatio = 1f * playerLayout.width / playerLayout.height

            val view = playerLayout.findViewById<TextureView>(bilginpro.com.bilginpro.superhaber.R.id.videoTextureView)

            // Pivots on the layout's centre, so scaling shrinks the texture toward the middle of
            // the layout.
            view.pivotX = playerLayout.width / 2f
            view.pivotY = playerLayout.height / 2f

            // Only one axis is scaled and the other stays 1. With a 1600 x 900 layout and a ratio
            // of 1.0, the else branch sets scaleX to 1.0 / 1.778 = 0.5625. The texture then shows
            // 900 px wide, a square centred in the layout. A ratio wider than the layout scales Y
            // instead, by the inverse quotient, so the texture shrinks to the video's height.
            if (videoAspectRatio > ekranAspectRatio) {
                view.scaleY = ekranAspectRatio / videoAspectRatio
                view.scaleX = 1f
            }
            else {
                view.scaleY = 1f
                view.scaleX = videoAspectRatio / ekranAspectRatio
            }

        }

        /**
         * Stops playback when the host activity pauses by clicking the stored pause button. The
         * pause listener then also resets both layouts' buttons and the overlay. Does nothing
         * until the initializer has run once.
         */
        public fun notifyActivityPaused() {
            if (initialized) currentPauseButton.performClick()
        }

        /**
         * Index 1 of the pair filled by getLocationOnScreen is the y coordinate in screen pixels.
         */
        private fun getYLocationOnScreen(view: View): Int {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            return location[1]
        }

        /**
         * Prepares both layouts: loads the thumbnail, hides the play buttons, resets the time texts
         * and applies the custom play/pause images given to createVideoPlayer.
         */
        fun initiate(context: Context, fullScreenLayout: ViewGroup, smallLayout: ViewGroup, imgLink: String) {

            val smallThumbNail = smallLayout.findViewById<ImageView>(R.id.exo_placeholder)
            val fullScreenThumbNail = fullScreenLayout.findViewById<ImageView>(R.id.exo_placeholder)


            val smallPlayButton = smallLayout.findViewById<ImageButton>(R.id.exo_play)
            val fullScreenPlayButton = fullScreenLayout.findViewById<ImageButton>(R.id.exo_play)


            // assignPlayer shows both play buttons again; until then neither layout offers a play
            // button.
            smallPlayButton.visibility = View.INVISIBLE

            fullScreenPlayButton.visibility = View.INVISIBLE



            // Both placeholders load the same image link.
            u130ndirici.resimYükle(imgLink, smallThumbNail , null, false, true, "ExoFuncLib.initiate")
            u130ndirici.resimYükle(imgLink, fullScreenThumbNail , null, false, true, "ExoFuncLib.initiate")

            val smallll1 = smallLayout.findViewById<LinearLayout>(R.id.exo_ll1)
            val fullScreenll1 = fullScreenLayout.findViewById<LinearLayout>(R.id.exo_ll1)

            // Despite its name, holds the duration and position texts of both layouts; each starts
            // as "00.00".
            val smallExoDuration = arrayOf(
                fullScreenLayout.findViewById<TextView>(R.id.exo_duration),
                fullScreenLayout.findViewById<TextView>(R.id.exo_position),
                smallLayout.findViewById<TextView>(R.id.exo_duration),
                smallLayout.findViewById<TextView>(R.id.exo_position)
            )

            for (item in smallExoDuration) {
                item.text = textFromMilliseconds(0)
            }

            // Overrides the images only when createVideoPlayer was given ids; otherwise the
            // layouts keep their own drawables.
            if (playButtonResource != null) {
                smallPlayButton.setImageResource(playButtonResource!!)
                fullScreenPlayButton.setImageResource(playButtonResource!!)
            }
            if (pauseButtonResource != null) {
                val smallPauseButton = smallLayout.findViewById<ImageButton>(R.id.exo_pause)
                val fullScreenPauseButton = fullScreenLayout.findViewById<ImageButton>(R.id.exo_pause)


                smallPauseButton.setImageResource(pauseButtonResource!!)
                fullScreenPauseButton.setImageResource(pauseButtonResource!!)

            }

        }


        /**
         * Builds a new player with adaptive track selection and a bandwidth meter and makes it the
         * shared player. Call it before initiate and assignPlayer: both read the image ids stored
         * here, and assignPlayer also uses the player.
         */
        fun createVideoPlayer(context: Context, playButtonResId: Int? = null, pauseButtonResId: Int? = null) {

            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            val player = SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build()
            ExoFuncLib.player = player



            playButtonResource = playButtonResId
            pauseButtonResource = pauseButtonResId
        }

        // Formats as "mm.ss"
        internal fun textFromMilliseconds(milliseconds: Long): String {
            var toReturn: String
            // Example: 125000 ms gives 125 seconds, remSecs 5 and minutes 2, so the result is
            // "02.05". Minutes are not capped at two digits, so 6000000 ms gives "100.00". Integer
            // division drops any remainder below a second.
            var seconds = milliseconds / 1000
            val remSecs = seconds % 60
            val minutes = (seconds - remSecs) / 60

            toReturn = remSecs.toString()
            if (remSecs < 10) {
                toReturn = "0$remSecs"
            }
            val toReturn2 = minutes.toString()
            toReturn = (if (minutes < 10) {
                "0$minutes"
            } else {
                toReturn2
            }) + "." + toReturn
            return toReturn
        }


        /**
         * True from entering fullscreen until leaving it, either through the fullscreen button or
         * through minimizeIfHasFullscreenPlayer.
         */
        private var hasFullscreen: Boolean = false

        /**
         * Leaves fullscreen when it is on and returns whether it did. The click reaches the
         * fullscreen button's handler, which decides by its own per-call flag and runs the exit
         * branch; that branch also clears currentFullscreenPlayerLayout.
         */
        fun minimizeIfHasFullscreenPlayer(): Boolean {
            if (hasFullscreen) {
                hasFullscreen = false

                currentFullscreenPlayerLayout?.findViewById<ImageView>(R.id.exo_fullscreen_button)?.performClick()

                return true
            }
            return false
        }

        fun isFullscreen() = hasFullscreen


        /**
         * Stops playback and, because reset is true, drops the prepared media and position, so the
         * player needs another assignPlayer before it can play again. Listeners and the progress
         * timer stay attached until that next assignPlayer.
         */
        fun dropPlayer() {
            player.setPlayWhenReady(false)
            player.stop(true)

        }
        /**
         * Assigns the given link to the player and prepares the small and the fullscreen layouts.
         *
         * @param context the current context
         * @param withLink is the link of the media that will be streamed.
         * @param smallLayout is the player layout shown in the page
         * @param bigLayout is the fullscreen player layout that is switched to with the fullscreen button
         * @param post is the post whose title is shown in the fullscreen layout
         * @return returns the ExoPlayer object it self after preparing the media on it.
         */
        fun assignPlayer(context: Context, withLink: String, smallLayout: ViewGroup, bigLayout: ViewGroup, post: ud6nizleme): Player {

            Log.i("streamdebug", "assigned player with link $withLink")

            // One flag shared by both layouts' fullscreen buttons for this call, so tapping either
            // button sees the same state; each new call starts it from false.
            val isFullscreen = Ref.BooleanRef()
            isFullscreen.element = false

            val smallPlayButton = smallLayout.findViewById<ImageButton>(R.id.exo_play)
            val smallPauseButton = smallLayout.findViewById<ImageButton>(R.id.exo_pause)

            val fullScreenPlayButton = bigLayout.findViewById<ImageButton>(R.id.exo_play)
            val fullScreenPauseButton = bigLayout.findViewById<ImageButton>(R.id.exo_pause)


            // Reverses initiate, which hid both play buttons.
            smallPlayButton.visibility = View.VISIBLE

            fullScreenPlayButton.visibility = View.VISIBLE



            val smallThumbNail = smallLayout.findViewById<ImageView>(R.id.exo_placeholder)
            val fullScreenThumbNail = bigLayout.findViewById<ImageView>(R.id.exo_placeholder)


            val smallll1 = smallLayout.findViewById<LinearLayout>(R.id.exo_ll1)
            val smallll2 = smallLayout.findViewById<LinearLayout>(R.id.exo_ll2)
            val smallKarartı = smallLayout.findViewById<ImageView>(R.id.exo_karartı)

            val fullScreenll1 = bigLayout.findViewById<LinearLayout>(R.id.exo_ll1)
            val fullScreenll2 = bigLayout.findViewById<LinearLayout>(R.id.exo_ll2)
            val fullScreenKarartı = bigLayout.findViewById<ImageView>(R.id.exo_karartı)

            val fullScreenÖne = bigLayout.findViewById<ConstraintLayout>(R.id.başlıkConstraintLayout)

            // Only the fullscreen layout's ll2 is made slightly see-through.
            fullScreenll2.alpha = 0.9f

            //set small layouts values to default
            smallThumbNail.visibility = View.VISIBLE
            fullScreenThumbNail.visibility = View.VISIBLE

            // The small layout's buttons and the layout itself are passed to SwipeDownScrollView;
            // the seek bar is passed separately with the extra true flag.
            for (item in arrayListOf(smallPauseButton, smallPlayButton, smallLayout.findViewById<View>(R.id.exo_fullscreen_button), smallLayout)) {
                SwipeDownScrollView.viewButtonUyumlulaştır(item)
            }

            SwipeDownScrollView.viewButtonUyumlulaştır(smallLayout.findViewById(R.id.exo_seek_bar), true)



            // The lambda configures whichever layout it is given; gotFull true marks the
            // fullscreen one, which then shows the post title and the shrink icon. Every view it
            // uses is looked up inside toLayout, except the four play and pause buttons captured
            // above, which the pause handler updates in both layouts.
            val layoutInitializer = LayoutInitializer({ toLayout: ViewGroup, gotFull: Boolean ->
                //set the ratio for current layout
                setAspectRatio(toLayout, 1f)

                val surfaceView = toLayout.findViewById<TextureView>(R.id.videoTextureView)
                // The player has one video output, so each run moves the picture to this layout's
                // texture; the fullscreen handler later sets the texture explicitly on each
                // switch.
                player.setVideoTextureView(surfaceView)


                //move the player back to where it was
                player.seekTo(player.getCurrentPosition())

                //initiate layout components
                val playButton = toLayout.findViewById<ImageButton>(R.id.exo_play)
                val pauseButton = toLayout.findViewById<ImageButton>(R.id.exo_pause)
                val duration = toLayout.findViewById<TextView>(R.id.exo_duration)
                val position = toLayout.findViewById<TextView>(R.id.exo_position)
                val seekBar = toLayout.findViewById<SeekBar>(R.id.exo_seek_bar)
                val ll1 = toLayout.findViewById<LinearLayout>(R.id.exo_ll1)
                val ll2 = toLayout.findViewById<LinearLayout>(R.id.exo_ll2)
                val karartı = toLayout.findViewById<ImageView>(R.id.exo_karartı)
                val ÖneÇıkan = toLayout.findViewById<ConstraintLayout>(R.id.başlıkConstraintLayout)

                ll1.visibility = View.VISIBLE
                ll2.visibility = View.VISIBLE
                karartı.visibility = View.VISIBLE


                if (gotFull) {
                    ÖneÇıkan.visibility = View.VISIBLE
                    val başlık = ÖneÇıkan.findViewById<TextView>(bilginpro.com.bilginpro.superhaber.R.id.videoBaşlıkTextView)
                    başlık.text = post.getTitle()
                }
                else {
                    ÖneÇıkan.visibility = View.INVISIBLE
                }


                // Taps on the layout itself go to LayoutTapListener, together with this layout's
                // overlay views.
                toLayout.setOnClickListener(LayoutTapListener(ll1, ll2, karartı, gotFull, ÖneÇıkan))



                // Each layout starts in the paused state, with pause hidden and play visible.
                pauseButton.visibility = View.GONE

                playButton.setOnClickListener(PlayTapListener(this, ll1, ll2, karartı, gotFull, ÖneÇıkan))


                // Overwritten on every run, so notifyActivityPaused clicks the pause button of the
                // layout that was configured last.
                currentPauseButton = pauseButton
                initialized = true


                // Pausing updates the play and pause buttons of both layouts so they never
                // disagree. It shows only this layout's overlay, plus the title when this is the
                // fullscreen layout.
                pauseButton.setOnClickListener (object : View.OnClickListener {

                    override fun onClick(view: View) {

                        player.setPlayWhenReady(false)

                        fullScreenPlayButton.visibility = View.VISIBLE
                        smallPlayButton.visibility = View.VISIBLE

                        fullScreenPauseButton.visibility = View.GONE
                        smallPauseButton.visibility = View.GONE

                        ll1.visibility = View.VISIBLE
                        ll2.visibility = View.VISIBLE
                        karartı.visibility = View.VISIBLE

                        if (gotFull) {
                            ÖneÇıkan.visibility = View.VISIBLE
                        }

                    }
                })

                seekBar.setOnSeekBarChangeListener(SeekListener())

                // A fresh counter and done flag are made on every run, so the timers of the two
                // layouts share no state.
                val counter = Ref.IntRef()
                counter.element = 0

                val timerDone = Ref.BooleanRef()
                timerDone.element = false

                // Started here and cancelled only by the cleanup that the next assignPlayer call
                // runs.
                val progressTimer = ProgressTimer(this, timerDone, gotFull, position, seekBar, ll2, counter, ll1, karartı, ÖneÇıkan, 100000000, 1000)
                progressTimer.start()

                // Starts false and is handed to PlayerEventListener together with this layout's
                // duration text.
                val ready = Ref.BooleanRef()
                ready.element = false

                val videoSizeListener = VideoSizeListener(this)
                player.addVideoListener(videoSizeListener)


                // addListener and addVideoListener add rather than replace, so the next
                // assignPlayer call removes these through layoutCleanups.
                val playerEventListener = PlayerEventListener(this, ready, duration)
                player.addListener(playerEventListener)
                layoutCleanups.add { progressTimer.cancel(); player.removeVideoListener(videoSizeListener); player.removeListener(playerEventListener) }
                // Only the fullscreen layout swaps in the shrink icon; the small layout keeps the
                // icon from its layout file.
                if (gotFull) {
                    val fullScreenButton = toLayout.findViewById<ImageView>(R.id.exo_fullscreen_button)
                    fullScreenButton.setImageResource(R.drawable.ic_fullscreen_skrink)
                }

                val fullScreenButton = toLayout.findViewById<ImageView>(R.id.exo_fullscreen_button)
                // Chooses the direction by the shared isFullscreen flag, so the same logic serves
                // the buttons of both layouts.
                fullScreenButton.setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {

                        val isCurrentlyFullscreen = isFullscreen.element

                        // Leaving fullscreen unlocks the drawer and restores the app bar, ad
                        // layout, window flags, padding and paging. It then shows the small layout
                        // and moves the picture back to it.
                        if (isCurrentlyFullscreen) {


                            MainActivity.activity.setDrawerLocked(false)

                            // removeView must come before addView, because a view that still has a
                            // parent can't be added again. Here the bar is re-added at index 3
                            // among the drawer's children, while entering fullscreen uses index 1.
                            if (bar_in_details) {
                                val bar = MainActivity.activity.findViewById<View>(bilginpro.com.bilginpro.superhaber.R.id.app_bar)
                                MainActivity.activity.findViewById<MyDrawerLayout>(bilginpro.com.bilginpro.superhaber.R.id.drawer_layout).removeView(bar)
                                MainActivity.activity.findViewById<MyDrawerLayout>(bilginpro.com.bilginpro.superhaber.R.id.drawer_layout).addView(bar, 3)
                            }


                            val adLayout = MainActivity.activity.findViewById<ConstraintLayout>(bilginpro.com.bilginpro.superhaber.R.id.adLayout)
                            adLayout.visibility = View.VISIBLE
                            MainActivity.activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

                            val exitCantBeInterrupted = Ref.BooleanRef()
                            exitCantBeInterrupted.element = false



                            if (bar_in_details) {
                                val detaylarViewPager = MainActivity.activity.findViewById<DetaylarViewPager>(bilginpro.com.bilginpro.superhaber.R.id.detaylarViewPager)
                                val appBarLayout = MainActivity.activity.findViewById<AppBarLayout>(bilginpro.com.bilginpro.superhaber.R.id.appBarLayout)
                                // Sets the top padding to the app bar's current height right away;
                                // PaddingRunnable is then posted to run later on the pager.
                                detaylarViewPager.setPadding(0, appBarLayout.height , 0, 0)
                            }

                            if (bar_in_details) MainActivity.activity.findViewById<DetaylarViewPager>(bilginpro.com.bilginpro.superhaber.R.id.detaylarViewPager).post(PaddingRunnable)

                            // Every exit creates its own uninterruptible flag and ExitFadeTimer;
                            // nothing here keeps or cancels them.
                            val exitTimer = ExitFadeTimer(exitCantBeInterrupted, 1000, 50)
                            exitTimer.start()
                            MainActivity.activity.findViewById<DetaylarViewPager>(bilginpro.com.bilginpro.superhaber.R.id.detaylarViewPager).setPagingEnabled(true)
                            ExoFuncLib.hasFullscreen = false
                            isFullscreen.element = false

                            smallLayout.visibility = View.VISIBLE
                            bigLayout.visibility = View.INVISIBLE

                            // Cleared together with hasFullscreen, so
                            // minimizeIfHasFullscreenPlayer has nothing to click.
                            currentFullscreenPlayerLayout = null

                            // Moves the picture to the small texture and seeks to the current
                            // position, the same pair of steps the initializer runs.
                            ExoFuncLib.player.setVideoTextureView(smallLayout.findViewById<TextureView>(R.id.videoTextureView))
                            ExoFuncLib.player.seekTo(ExoFuncLib.player.currentPosition)
                        }
                        else {

                            // Entering fullscreen mirrors the exit branch step by step: the drawer
                            // is locked, the bar moved to index 1, ads hidden, the window made
                            // fullscreen, the padding zeroed and paging turned off.
                            MainActivity.activity.setDrawerLocked(true)


                            if (bar_in_details) {
                                val bar = MainActivity.activity.findViewById<View>(bilginpro.com.bilginpro.superhaber.R.id.app_bar)
                                MainActivity.activity.findViewById<MyDrawerLayout>(bilginpro.com.bilginpro.superhaber.R.id.drawer_layout).removeView(bar)
                                MainActivity.activity.findViewById<MyDrawerLayout>(bilginpro.com.bilginpro.superhaber.R.id.drawer_layout).addView(bar, 1)
                            }

                            val adLayout = MainActivity.activity.findViewById<ConstraintLayout>(bilginpro.com.bilginpro.superhaber.R.id.adLayout)
                            adLayout.visibility = View.GONE
                            MainActivity.activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

                            if (bar_in_details) MainActivity.activity.findViewById<DetaylarViewPager>(bilginpro.com.bilginpro.superhaber.R.id.detaylarViewPager).setPadding( 0, 0, 0, 0)
                            // Padding is zeroed at once, and ResetPaddingRunnable is posted to run
                            // later on the pager.
                            if (bar_in_details) MainActivity.activity.findViewById<DetaylarViewPager>(bilginpro.com.bilginpro.superhaber.R.id.detaylarViewPager).post(ResetPaddingRunnable)


                            val enterCantBeInterrupted = Ref.BooleanRef()
                            enterCantBeInterrupted.element = false


                            val enterTimer = EnterFadeTimer(this, enterCantBeInterrupted, 1000, 50)
                            enterTimer.start()
                            MainActivity.activity.findViewById<DetaylarViewPager>(bilginpro.com.bilginpro.superhaber.R.id.detaylarViewPager).setPagingEnabled(false)
                            ExoFuncLib.hasFullscreen = true
                            isFullscreen.element = true

                            smallLayout.visibility = View.INVISIBLE
                            bigLayout.visibility = View.VISIBLE

                            // Stored so that minimizeIfHasFullscreenPlayer can click this layout's
                            // button to leave fullscreen.
                            currentFullscreenPlayerLayout = bigLayout

                            ExoFuncLib.player.setVideoTextureView(bigLayout.findViewById<TextureView>(R.id.videoTextureView))
                            ExoFuncLib.player.seekTo(ExoFuncLib.player.currentPosition)
                        }

                    }
                })
            }, bigLayout, smallLayout)


            // The old cleanups run before the initializer, so the previous call's timer and
            // listeners are gone before new ones are added. Clearing the list keeps them from
            // running twice.
            for (cleanup in layoutCleanups) cleanup()
            layoutCleanups.clear()
            // Each run of the lambda adds one cleanup entry, so the list now holds only this
            // call's entries.
            layoutInitializer.invoke()

            //prepare the media source on the player
            val bandwidthMeter = DefaultBandwidthMeter()
            // A new bandwidth meter and data source factory are made on every call;
            // Util.getUserAgent builds the user agent from the given name plus version details.
            val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(context, "yourApplicationName"), bandwidthMeter)

            // ProgressiveMediaSource plays progressive files such as MP4, not adaptive HLS or DASH
            // manifests. Uri.parse does not check the link, so a bad link only fails when the
            // player loads it.
            val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(withLink))
            // prepare replaces any earlier source and starts loading this one. Whether it plays
            // still depends on playWhenReady, which the pause handler and dropPlayer set to false.
            player.prepare(videoSource)


           // Returns the shared player itself, so every caller holds the same instance.
           return player

        }

    }

}
