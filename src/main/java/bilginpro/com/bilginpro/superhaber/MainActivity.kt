/*
 * Hosts the details screen for one post. onCreate reads the post's title, video link and image
 * link from the intent, using empty strings for missing extras. It creates the player through
 * ExoFuncLib and gives the pager a one-page adapter whose page hands both player layouts to
 * ExoFuncLib. The static activity field is set first so that runnables elsewhere can reach views
 * through it. Pause, back and destroy events are passed on to ExoFuncLib, and setDrawerLocked
 * locks the drawer closed or unlocks it.
 */
package bilginpro.com.bilginpro.superhaber

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup

import com.taldero.exoplayerproject.ExoFuncLib
import com.taldero.exoplayerproject.PaddingRunnable

/** Shows one post, given by the launching intent's extras "title", "videoLink" and "imageLink", in the details pager. */
class MainActivity : Activity() {

    companion object {
        /**
         * Holds the most recently created instance; PaddingRunnable and the fade timers read views
         * through it.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var activity: MainActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before any view work, so that runnables posted below find this instance when they
        // run.
        activity = this
        setContentView(R.layout.activity_main)

        val post = Tipler.ud6nizleme(intent.getStringExtra("title") ?: "")
        val videoLink = intent.getStringExtra("videoLink") ?: ""
        val imageLink = intent.getStringExtra("imageLink") ?: ""

        // Created before the adapter is set, so the player exists when instantiateItem hands the
        // layouts to ExoFuncLib.
        ExoFuncLib.createVideoPlayer(this)

        val detaylarViewPager = findViewById<DetaylarViewPager>(R.id.detaylarViewPager)
        detaylarViewPager.adapter = object : PagerAdapter() {

            override fun getCount() = 1

            // The page object is the inflated view itself, so identity is the match.
            override fun isViewFromObject(view: View, page: Any) = view === page

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val page = layoutInflater.inflate(R.layout.details_page, container, false)
                // The page was inflated with attachToRoot false, so it is added to the container
                // here.
                container.addView(page)
                val smallLayout = page.findViewById<ViewGroup>(R.id.smallPlayerLayout)
                val bigLayout = page.findViewById<ViewGroup>(R.id.fullScreenPlayerLayout)
                ExoFuncLib.initiate(this@MainActivity, bigLayout, smallLayout, imageLink)
                // assignPlayer sets the layouts' aspect ratio, so it waits until they are measured.
                page.post { ExoFuncLib.assignPlayer(this@MainActivity, videoLink, smallLayout, bigLayout, post) }
                return page
            }
        }
        // Posted so it runs after layout, when the app bar has a measured height to use as top
        // padding.
        if (ThisApp.bar_in_details) detaylarViewPager.post(PaddingRunnable)
    }

    fun setDrawerLocked(locked: Boolean) {
        findViewById<MyDrawerLayout>(R.id.drawer_layout).setDrawerLockMode(if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onPause() {
        super.onPause()
        ExoFuncLib.notifyActivityPaused()
    }

    override fun onBackPressed() {
        // A first back press only leaves fullscreen when ExoFuncLib reports it did so; otherwise
        // the activity handles back as usual.
        if (!ExoFuncLib.minimizeIfHasFullscreenPlayer()) super.onBackPressed()
    }

    override fun onDestroy() {
        ExoFuncLib.dropPlayer()
        super.onDestroy()
    }
}
