package bilginpro.com.bilginpro.superhaber

import android.app.Application

class ThisApp : Application() {

    companion object {
        /** True: the app bar shows in the details page. */
        var bar_in_details: Boolean = true
    }
}
