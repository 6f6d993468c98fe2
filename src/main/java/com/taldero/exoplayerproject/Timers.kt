package com.taldero.exoplayerproject

import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import bilginpro.com.bilginpro.superhaber.DetaylarViewPager
import bilginpro.com.bilginpro.superhaber.MainActivity
import bilginpro.com.bilginpro.superhaber.R

import kotlin.jvm.internal.Ref

/** Number of seconds that the controls stay shown while the video plays. */
private const val CONTROLS_SHOWN_TICKS = 3

/**
 * Every tick shows the position and moves the seek bar; while the video plays with the controls shown, it
 * counts ticks and hides the controls after a few. [timerDone] is set when the timer runs out.
 */
class ProgressTimer(layouts: LayoutInitializer, private val timerDone: Ref.BooleanRef, private val gotFull: Boolean,
                    private val position: TextView, private val seekBar: SeekBar, private val ll2: LinearLayout, private val counter: Ref.IntRef,
                    private val ll1: LinearLayout, private val karartı: ImageView, private val öneÇıkan: ConstraintLayout,
                    millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        val player = ExoFuncLib.player
        position.text = ExoFuncLib.textFromMilliseconds(player.currentPosition)
        if (player.duration > 0) seekBar.progress = (player.currentPosition * seekBar.max / player.duration).toInt()

        if (player.playWhenReady && ll1.visibility == View.VISIBLE) {
            counter.element++
            if (counter.element >= CONTROLS_SHOWN_TICKS) {
                setControlsVisibility(View.INVISIBLE, ll1, ll2, karartı, gotFull, öneÇıkan)
                counter.element = 0
            }
        }
        else {
            counter.element = 0
        }
    }

    override fun onFinish() {
        timerDone.element = true
    }
}

/** Puts the details pager's content below the app bar. */
object PaddingRunnable : Runnable {
    override fun run() {
        val activity = MainActivity.activity
        activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).setPadding(0, activity.findViewById<AppBarLayout>(R.id.appBarLayout).height, 0, 0)
    }
}

/** Lets the details pager's content fill the space of the app bar. */
object ResetPaddingRunnable : Runnable {
    override fun run() {
        MainActivity.activity.findViewById<DetaylarViewPager>(R.id.detaylarViewPager).setPadding(0, 0, 0, 0)
    }
}

/** Fades in what leaving fullscreen showed: the app bar, the ad area and the page. [cantBeInterrupted] is true while it fades. */
open class ExitFadeTimer(private val cantBeInterrupted: Ref.BooleanRef, private val millisInFuture: Long, countDownInterval: Long,
                         private val fadedIds: IntArray = intArrayOf(R.id.app_bar, R.id.adLayout, R.id.detaylarViewPager)) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        cantBeInterrupted.element = true
        fade(1f - 1f * millisUntilFinished / millisInFuture)
    }

    override fun onFinish() {
        fade(1f)
        cantBeInterrupted.element = false
    }

    private fun fade(alpha: Float) {
        for (id in fadedIds) MainActivity.activity.findViewById<View>(id).alpha = alpha
    }
}

/** Fades in the page that now shows the fullscreen player; started by the fullscreen button's listener. */
class EnterFadeTimer(fullScreenButtonListener: View.OnClickListener, cantBeInterrupted: Ref.BooleanRef, millisInFuture: Long, countDownInterval: Long)
    : ExitFadeTimer(cantBeInterrupted, millisInFuture, countDownInterval, intArrayOf(R.id.detaylarViewPager))
