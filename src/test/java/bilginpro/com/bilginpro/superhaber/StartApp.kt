package bilginpro.com.bilginpro.superhaber

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app in its host, Robolectric, on the post given by -Dtitle, -DvideoLink and -DimageLink, lets it
 * run three seconds and prints what the screen shows. Not a test: `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val intent = Intent()
        for (extra in listOf("title", "videoLink", "imageLink")) intent.putExtra(extra, System.getProperty(extra))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        val small = activity.findViewById<ViewGroup>(R.id.smallPlayerLayout)
        val big = activity.findViewById<ViewGroup>(R.id.fullScreenPlayerLayout)
        fun text(id: Int) = small.findViewById<TextView>(id).text
        println("title: " + big.findViewById<TextView>(R.id.videoBaşlıkTextView).text)
        println("position: ${text(R.id.exo_position)}  duration: ${text(R.id.exo_duration)}")
        println("shown player: " + if (big.isShown) "fullscreen" else "small")
    }
}
