/*
 * Each test starts from a cleared DatabaseHelper singleton and then drives the app through small
 * helpers that build activities, run the main looper and read back what the views show. A test
 * usually calls main() or details(id) first, then navigate or search, then reads rows with list
 * and titles, or text with texts and shown. Every helper that changes the screen ends with idle(),
 * so work posted to the main looper has run before the caller asserts. app and helper are getters,
 * so neither keeps an object from one test to the next.
 */
package com.zennetec.lowcalorierecipes

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zennetec.lowcalorierecipes.activites.MainActivity
import com.zennetec.lowcalorierecipes.activites.RecipeDetails
import com.zennetec.lowcalorierecipes.datas.DatabaseHelper
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** What the job and rule tests share: a fresh database, the app's screens and their views. */
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val helper get() = DatabaseHelper.getInstance(app)

    // DatabaseHelper's shared instance outlives each test's application and files
    @Before
    fun freshDatabase() {
        // Reflection reaches the private static field named instance. Passing null as the target
        // works only because the field is static. After this, the next read of helper calls
        // getInstance with the field empty.
        DatabaseHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * These are the rows of the bundled recipes' type; JobsTest expects three of them once main()
     * has run.
     */
    fun recipes() = helper.getRowByType("Low Calorie Recipes")

    /**
     * With the default 0 this runs only tasks already due; a positive value also moves the looper
     * clock forward, so idle(3000) fires posts delayed by up to three seconds.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Returns the controller rather than the activity, so a test can pause and resume the same
     * screen; idle() runs what creation posted to the main looper.
     */
    fun launched() = Robolectric.buildActivity(MainActivity::class.java).setup().visible().also { idle() }

    fun main(): MainActivity = launched().get()

    /**
     * Opens the details screen with the recipe id under the extra key ID.
     */
    fun details(id: Int): RecipeDetails = Robolectric.buildActivity(RecipeDetails::class.java,
            Intent(app, RecipeDetails::class.java).putExtra("ID", id)).setup().visible().get().also { idle() }

    /**
     * Seven texts in a fixed order (title, type, time, serve, nutrition, ingredients,
     * instructions), which the tests compare with recipe fields or fallback strings listed in the
     * same order.
     */
    fun shown(details: RecipeDetails) = listOf(R.id.recipe_title, R.id.recipe_type, R.id.recipe_time, R.id.recipe_serve,
            R.id.recipe_nutrition_list_text, R.id.recipe_ingredient_list_text, R.id.recipe_instructions_list_text)
            .map { details.findViewById<TextView>(it).text.toString() }

    fun navigate(main: MainActivity, item: Int) {
        // Runs the drawer item by its id as if it were chosen, without opening the drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        idle()
    }

    fun search(activity: Activity, query: String) {
        val item = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search_menu)
        (item.actionView as SearchView).setQuery(query, false)
        idle()
    }

    /**
     * findViewById gives null when the id is absent, so this falls back to favoriteList, the list
     * used by the favourites and shopping screens.
     */
    fun list(activity: Activity): RecyclerView =
            activity.findViewById(R.id.recycler_view) ?: activity.findViewById(R.id.favoriteList)

    /**
     * Only rows the RecyclerView has laid out are its children, so rows below the screen are left
     * out; RulesTest asks for a tall screen where it needs every row.
     */
    fun titles(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.recipe_title).text.toString()
    }

    /**
     * Walks depth-first in child order; Buttons are TextViews too, so their labels are included.
     */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Drawables made from the same resource share one constant state, so this tells which resource
     * is shown without comparing pixels; it throws if the view has no drawable.
     */
    fun shows(image: ImageView, drawable: Int) =
            image.drawable.constantState == ContextCompat.getDrawable(app, drawable)!!.constantState

    // Glide decodes on its own threads and hands the picture over through the main looper
    fun awaitPicture(image: ImageView) {
        // 400 rounds of 25 ms sleeps give the picture about ten seconds of real time to arrive.
        repeat(400) {
            if (image.drawable != null) return
            Thread.sleep(25)
            idle()
        }
        fail("no picture reached the view")
    }
}
