package bilginpro.com.superhaber

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView

class SwipeDownScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {

    companion object {
        /**
         * The view keeps its taps, and with [drag] its drags too: the scroll view and the pager above it do not
         * take the gesture from it. Its own listeners still run.
         */
        @SuppressLint("ClickableViewAccessibility")
        fun viewButtonUyumlulaştır(view: View, drag: Boolean = false) {
            view.setOnTouchListener { touched, event ->
                if (drag || event.actionMasked == MotionEvent.ACTION_DOWN) touched.parent.requestDisallowInterceptTouchEvent(true)
                false
            }
        }
    }
}
