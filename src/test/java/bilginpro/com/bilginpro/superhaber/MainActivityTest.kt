/*
 * Runs Robolectric tests that drive MainActivity on a bundled two-second video and thumbnail and
 * check what the screen shows. They cover time texts, which of the two player layouts is shown and
 * holds the video texture, control visibility, seeking, aspect-ratio scaling, fullscreen entry and
 * exit, back handling, lifecycle and pager touch handling. Playback, timers and image loading
 * progress with time, so the tests advance the paused main looper in 50 ms steps. They poll with
 * idleUntil rather than trust a fixed delay where timing varies.
 */
package bilginpro.com.bilginpro.superhaber

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoSize
import com.taldero.exoplayerproject.ExoFuncLib
import com.taldero.exoplayerproject.LayoutInitializer
import com.taldero.exoplayerproject.VideoSizeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Getters rather than fields: each read looks the view up again in the activity of the
     * controller built last.
     */
    private val activity get() = controller.get()
    private val small get() = activity.findViewById<ViewGroup>(R.id.smallPlayerLayout)
    private val big get() = activity.findViewById<ViewGroup>(R.id.fullScreenPlayerLayout)
    private val pager get() = activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager)
    private val appBar get() = activity.findViewById<View>(R.id.app_bar)
    private val drawer get() = activity.findViewById<DrawerLayout>(R.id.drawer_layout)

    /**
     * Runs millis / 50 steps, so idle(30) does nothing and idle(1100) runs 22 steps; the short
     * sleep lets background threads, such as the image loader's, post their results.
     */
    private fun idle(millis: Long) = repeat((millis / 50).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }

    private fun idleUntil(condition: () -> Boolean) {
        // Checks up to 600 times with 50 ms of looper time between checks, about 30 s in all,
        // before failing.
        repeat(600) { if (condition()) return else idle(50) }
        throw AssertionError("not reached")
    }

    private fun ViewGroup.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun ViewGroup.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun ViewGroup.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * A layout counts as holding the video when its texture view has a surface texture listener.
     */
    private fun ViewGroup.holdsVideo() = findViewById<TextureView>(R.id.videoTextureView).surfaceTextureListener != null

    /** Launches the app on the test video and waits until its duration shows. */
    private fun start() {
        // The title contains non-ASCII letters, so they must survive the trip to the title view.
        val intent = Intent().putExtra("title", "Başlık")
            .putExtra("videoLink", javaClass.getResource("/video.mp4")!!.toString())
            .putExtra("imageLink", javaClass.getResource("/thumb.png")!!.toString())
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // initiate resets the duration to 00.00, and PlayerEventListener changes it only once the
        // media is ready.
        idleUntil { small.text(R.id.exo_duration) != "00.00" }
    }

    @Test
    fun startShowsThePostInTheSmallPlayer() {
        start()
        // The test video is two seconds long.
        assertEquals("00.02", small.text(R.id.exo_duration))
        assertEquals("Başlık", big.text(R.id.videoBaşlıkTextView))
        // The app starts in the small player, with the fullscreen layout invisible and play
        // offered.
        assertTrue(small.isShown && big.visibility == View.INVISIBLE && small.shown(R.id.exo_play))
        // LayoutInitializer runs the small layout last, so the small layout holds the texture.
        assertTrue(small.holdsVideo() && !big.holdsVideo())
        // The thumbnail loads on a background thread, so it is polled for; the big layout's copy
        // is expected by then too.
        idleUntil { small.findViewById<ImageView>(R.id.exo_placeholder).drawable != null }
        assertNotNull(big.findViewById<ImageView>(R.id.exo_placeholder).drawable)
        // Index 3 is the app bar's place outside fullscreen; assertFullscreen expects 1 while
        // fullscreen with the bar in details.
        assertEquals(3, drawer.indexOfChild(appBar))
        assertEquals(activity.findViewById<AppBarLayout>(R.id.appBarLayout).height, pager.paddingTop)
        assertTrue(pager.paddingTop > 0)
    }

    @Test
    fun anotherPostNoLongerUpdatesTheLayoutsBefore() {
        start()
        val link = javaClass.getResource("/video.mp4")!!.toString()
        // Two pairs of detached player layouts, laid out at 160 by 90 so they have a size when the
        // aspect ratio is set.
        val (one, two) = List(2) { List(2) { (activity.layoutInflater.inflate(R.layout.video_player, null) as ViewGroup).apply { layout(0, 0, 160, 90) } } }
        ExoFuncLib.assignPlayer(activity, link, one[0], one[1], Tipler.ud6nizleme(""))
        // The second assignment follows the first at once, so only the second pair is expected to
        // get updates.
        ExoFuncLib.assignPlayer(activity, link, two[0], two[1], Tipler.ud6nizleme(""))
        // This marker is overwritten if progress ticks still reach the activity's own small
        // layout.
        small.findViewById<TextView>(R.id.exo_position).text = "x"
        idleUntil { two[0].text(R.id.exo_duration) == "00.02" }
        // Idles past a second, so that a timer still tied to earlier layouts would have ticked.
        idle(1100)
        // The first pair never got a duration, and the marker survived.
        assertEquals(listOf("", "x"), listOf(one[0].text(R.id.exo_duration), small.text(R.id.exo_position)))
    }

    @Test
    fun initiateResetsTimesHidesPlayAndAppliesCustomImages() {
        // An intent with no extras, so title and links fall back to empty strings.
        controller = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup()
        val (one, two) = List(2) { activity.layoutInflater.inflate(R.layout.video_player, null) as ViewGroup }
        one.findViewById<TextView>(R.id.exo_position).text = "01.00"
        // The two drawable arguments end up on exo_play and exo_pause respectively, as checked
        // below.
        ExoFuncLib.createVideoPlayer(activity, R.drawable.ic_pause, R.drawable.ic_play)
        // The image link points to a missing file, so the placeholder is expected to stay empty.
        ExoFuncLib.initiate(activity, one, two, "file:/no/such.png")
        idle(500)
        for (layout in listOf(one, two)) {
            assertEquals(listOf("00.00", "00.00"), listOf(layout.text(R.id.exo_position), layout.text(R.id.exo_duration)))
            val play = layout.findViewById<ImageView>(R.id.exo_play)
            // Only initiate ran here; after start(), which also assigns the player, play is shown
            // instead.
            assertEquals(View.INVISIBLE, play.visibility)
            assertEquals(R.drawable.ic_pause, shadowOf(play.drawable).createdFromResId)
            assertEquals(R.drawable.ic_play, shadowOf(layout.findViewById<ImageView>(R.id.exo_pause).drawable).createdFromResId)
            assertNull(layout.findViewById<ImageView>(R.id.exo_placeholder).drawable)
        }
    }

    @Test
    fun playAndPauseSwitchBothLayoutsAndProgressFollows() {
        start()
        // PlayTapListener switches both layouts, not just the one clicked.
        small.click(R.id.exo_play)
        assertTrue(ExoFuncLib.player.playWhenReady)
        for (layout in listOf(small, big)) {
            assertTrue(!layout.shown(R.id.exo_play) && layout.shown(R.id.exo_pause) && !layout.shown(R.id.exo_placeholder))
        }
        // The position reads 00.01 once playback passes the first second.
        idleUntil { small.text(R.id.exo_position) == "00.01" }
        assertTrue(small.findViewById<SeekBar>(R.id.exo_seek_bar).progress > 0)
        small.click(R.id.exo_pause)
        assertFalse(ExoFuncLib.player.playWhenReady)
        for (layout in listOf(small, big)) assertTrue(layout.shown(R.id.exo_play) && !layout.shown(R.id.exo_pause))
        // Pausing brings the small layout's controls back.
        assertTrue(small.shown(R.id.exo_ll1) && small.shown(R.id.exo_ll2) && small.shown(R.id.exo_karartı))
    }

    @Test
    fun tapTogglesControlsAndTheyHideByThemselvesWhilePlaying() {
        start()
        // Controls start shown, so this tap hides them, the title block included since big is the
        // fullscreen layout.
        big.performClick()
        assertFalse(big.shown(R.id.exo_ll1) || big.shown(R.id.exo_ll2) || big.shown(R.id.exo_karartı) || big.shown(R.id.başlıkConstraintLayout))
        big.performClick()
        assertTrue(big.shown(R.id.exo_ll1) && big.shown(R.id.exo_ll2) && big.shown(R.id.exo_karartı) && big.shown(R.id.başlıkConstraintLayout))
        small.click(R.id.exo_play)
        // Play hid the controls; this tap shows them again, and ProgressTimer starts counting
        // ticks while playing.
        small.performClick()
        assertTrue(small.shown(R.id.exo_ll1))
        idle(1500)
        // At 1.5 s fewer than CONTROLS_SHOWN_TICKS (3) ticks have passed, so the controls are
        // still shown.
        assertTrue(small.shown(R.id.exo_ll1))
        idle(2500)
        // By 4 s in all, the third tick has hidden them.
        assertFalse(small.shown(R.id.exo_ll1) || small.shown(R.id.exo_ll2))
    }

    @Test
    fun seekBarDragSeeks() {
        start()
        val seekBar = small.findViewById<SeekBar>(R.id.exo_seek_bar)
        // Calls the listener directly as a user change at max / 2, which seeks to duration × (max
        // / 2) / max, half the duration as asserted.
        shadowOf(seekBar).onSeekBarChangeListener.onProgressChanged(seekBar, seekBar.max / 2, true)
        assertEquals(ExoFuncLib.player.duration / 2, ExoFuncLib.player.currentPosition)
    }

    @Test
    fun videoSizeKeepsTheAspectRatio() {
        start()
        val texture = small.findViewById<TextureView>(R.id.videoTextureView)
        // The small layout's width over its height.
        val layoutRatio = 1f * small.width / small.height
        val listener = VideoSizeListener(LayoutInitializer({ _, _ -> }, big, small))
        // 400 × 100 at pixel ratio 1 gives ratio 4, wider than the layout, so the width stays full
        // and the height scales to layoutRatio / 4; at layoutRatio 16/9 that is about 0.44.
        listener.onVideoSizeChanged(VideoSize(400, 100))
        assertEquals(listOf(1f, layoutRatio / 4f), listOf(texture.scaleX, texture.scaleY))
        // 100 × 200 at pixel ratio 2 gives 100 × 2 / 200 = 1, narrower than the layout, so the
        // height stays full and the width scales to 1 / layoutRatio.
        listener.onVideoSizeChanged(VideoSize(100, 200, 0, 2f))
        assertEquals(listOf(1f / layoutRatio, 1f), listOf(texture.scaleX, texture.scaleY))
    }

    /**
     * Checks every effect of the fullscreen state together: drawer lock, where the app bar sits,
     * the ad area, the window flag, pager touch, and which layout is shown and holds the video.
     */
    private fun assertFullscreen(on: Boolean, barInDetails: Boolean = true) {
        assertEquals(on, ExoFuncLib.isFullscreen())
        assertEquals(if (on) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.LEFT))
        assertEquals(if (on && barInDetails) 1 else 3, drawer.indexOfChild(appBar))
        assertEquals(if (on) View.GONE else View.VISIBLE, activity.findViewById<View>(R.id.adLayout).visibility)
        assertEquals(on, activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        // The pager returns false from onTouchEvent only while paging is off, so this shows that
        // fullscreen disabled paging.
        assertEquals(!on, pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)))
        assertEquals(listOf(on, !on, on, !on), listOf(big.isShown, small.isShown, big.holdsVideo(), small.holdsVideo()))
    }

    @Test
    fun fullscreenButtonEntersAndLeaves() {
        start()
        val barHeight = activity.findViewById<AppBarLayout>(R.id.appBarLayout).height
        small.click(R.id.exo_fullscreen_button)
        idle(100)
        // After 100 ms the enter fade is under way.
        assertTrue(pager.alpha < 1f)
        idle(1000)
        // After 1.1 s in all, the fade has reached full alpha.
        assertEquals(1f, pager.alpha)
        assertFullscreen(true)
        // Fullscreen removes the top padding that PaddingRunnable set.
        assertEquals(0, pager.paddingTop)
        assertEquals(R.drawable.ic_fullscreen_skrink, shadowOf(big.findViewById<ImageView>(R.id.exo_fullscreen_button).drawable).createdFromResId)
        big.click(R.id.exo_fullscreen_button)
        // The exit fade also needs about a second before the app bar is back at full alpha.
        idle(1100)
        assertFullscreen(false)
        assertEquals(barHeight, pager.paddingTop)
        assertEquals(1f, appBar.alpha)
    }

    @Test
    fun fullscreenWithoutTheBarInDetailsLeavesBarAndPadding() {
        // This companion flag is global, so it is restored in finally for the other tests.
        ThisApp.bar_in_details = false
        try {
            start()
            small.click(R.id.exo_fullscreen_button)
            idle(100)
            assertFullscreen(true, barInDetails = false)
            big.click(R.id.exo_fullscreen_button)
            idle(100)
            assertFullscreen(false, barInDetails = false)
            // Without the bar in details no padding is applied, before or after fullscreen.
            assertEquals(0, pager.paddingTop)
        } finally {
            ThisApp.bar_in_details = true
        }
    }

    @Test
    fun backLeavesFullscreenFirst() {
        start()
        small.click(R.id.exo_fullscreen_button)
        // The first back press only leaves fullscreen; the second finishes the activity.
        activity.onBackPressed()
        assertFullscreen(false)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun leavingPausesAndDropsThePlayer() {
        start()
        small.click(R.id.exo_play)
        // Pausing the activity stops playback and switches both layouts back to play.
        controller.pause()
        assertFalse(ExoFuncLib.player.playWhenReady)
        assertTrue(small.shown(R.id.exo_play) && big.shown(R.id.exo_play))
        controller.stop().destroy()
        // Destroying the activity drops the player, which leaves it idle.
        assertEquals(Player.STATE_IDLE, ExoFuncLib.player.playbackState)
    }

    @Test
    fun pagingOffStopsASwipe() {
        start()
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        pager.setPagingEnabled(false)
        // With paging off, neither touch hook takes the down event.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down))
        pager.setPagingEnabled(true)
        // With paging on, the pager accepts a lone down event.
        assertTrue(pager.onTouchEvent(down))
    }

    @Test
    fun playerButtonKeepsItsDrag() {
        start()
        val states = mutableListOf<Int>()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) { states.add(state) }
        })
        // The play button's window position; events go through the decor view, so the full
        // dispatch path applies.
        val at = IntArray(2).also { small.findViewById<View>(R.id.exo_play).getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        // A down on the button, then moves 20 and 150 px to the right, far enough to swipe a page;
        // the pager is expected to record no scroll state change.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_MOVE to 20, MotionEvent.ACTION_MOVE to 150)) {
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + 10f + dx, at[1] + 10f, 0))
        }
        assertEquals(emptyList<Int>(), states)
    }

    @Test
    fun textFromMillisecondsGivesMinutesDotSeconds() {
        // 999 ms shows 00.00 because the seconds are truncated; 125 s is 2 min 5 s; 3725 s is 62
        // min 5 s, so minutes do not wrap into hours.
        assertEquals(listOf("00.00", "02.05", "62.05"), listOf(999L, 125000L, 3725000L).map { ExoFuncLib.textFromMilliseconds(it) })
    }
}
