/*
 * Holds a post's title, as handed to the player.
 */
package bilginpro.com.bilginpro.superhaber

class Tipler {

    /** A post's preview. */
    class ud6nizleme(private val title: String) {
        fun getTitle() = title
    }
}
