/*
 * Declares the details screen's custom views: a plain drawer layout that MainActivity looks up to
 * lock, and a pager whose swipes can be switched off.
 */
package bilginpro.com.bilginpro.superhaber

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.util.AttributeSet
import android.view.MotionEvent

class MyDrawerLayout(context: Context, attrs: AttributeSet?) : DrawerLayout(context, attrs)

/** The details pager; while paging is off a swipe does not move between pages. */
class DetaylarViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var pagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    /**
     * The && short-circuits, so while paging is off super never sees the event and the pager never
     * starts a drag.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = pagingEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent) = pagingEnabled && super.onTouchEvent(ev)
}
