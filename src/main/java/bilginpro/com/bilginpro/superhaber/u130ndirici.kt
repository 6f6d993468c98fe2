package bilginpro.com.bilginpro.superhaber

import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView

import java.net.URL

object u130ndirici {

    /** Loads the image at [link] (http or file) off the main thread and shows it in [imageView]. */
    fun resimYükle(link: String, imageView: ImageView, extra: Any?, firstFlag: Boolean, secondFlag: Boolean, caller: String) {
        Thread {
            try {
                val bitmap = URL(link).openStream().use { BitmapFactory.decodeStream(it) }
                imageView.post { imageView.setImageBitmap(bitmap) }
            }
            catch (e: Exception) {
                Log.w(caller, "could not load $link", e)
            }
        }.start()
    }
}
