// Starts the app the way its users do, from the manifest's launcher activity, with Robolectric as
// the host: lets the splash end, follows its Intent to the main screen, prints what that screen
// shows and writes its picture to target/main-screen.png. Run: mvn -q -Pstart test (README).
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.zennetec.lowcalorierecipes.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
            .setup().visible().get()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val main = start(shadowOf(splash).nextStartedActivity)
        val list = main.findViewById<RecyclerView>(R.id.recycler_view)
        // the pictures load on Glide's threads and arrive through the main looper
        val deadline = System.currentTimeMillis() + 10_000
        do {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            val loaded = (0 until list.childCount).all {
                list.getChildAt(it).findViewById<ImageView>(R.id.main_image).drawable != null
            }
        } while (!loaded && System.currentTimeMillis() < deadline)

        println("Screen: ${main.javaClass.simpleName}")
        println("Title: ${main.findViewById<Toolbar>(R.id.toolbar).title}")
        for (i in 0 until list.childCount) {
            println("Recipe: ${list.getChildAt(i).findViewById<TextView>(R.id.recipe_title).text}")
        }
        val root = main.window.decorView
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/main-screen.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: ${file.absolutePath}")
    }
}
