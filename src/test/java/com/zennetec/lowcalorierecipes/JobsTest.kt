/*
 * Runs each user-facing job of the app end to end under Robolectric: splash to main, the first-run
 * copy, the list, search, details, the favourite and shopping toggles, sharing, store links,
 * drawer screens, exiting, the rating prompt and ad banners. Most tests call main() first, so the
 * bundled recipes are in the fresh database, then open details for the first recipe and drive its
 * views. Started activities are not launched; each start is recorded and read back with
 * nextStartedActivity. The asserted names are the three bundled recipes, in their stored order.
 */
package com.zennetec.lowcalorierecipes

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.github.stkent.amplify.tracking.Amplify
import com.google.android.gms.ads.AdSize
import com.zennetec.lowcalorierecipes.activites.MainActivity
import com.zennetec.lowcalorierecipes.activites.RecipeDetails
import com.zennetec.lowcalorierecipes.activites.SplashScreen
import com.zennetec.lowcalorierecipes.datas.Data
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCloseGuard
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** One test for each job of the app. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobsTest : AppTest() {

    @Test
    fun splashOpensMainWhenTheTitleAnimationEnds() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The manifest's launcher entry must be the splash screen.
        assertEquals(SplashScreen::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashScreen::class.java, launch).setup().visible().get()
        // Setting up the splash has initialised Amplify; had it not, getSharedInstance would throw
        // rather than return null.
        assertNotNull(Amplify.getSharedInstance())
        // Moves the looper clock three seconds ahead so that the splash's timed work runs.
        idle(3000)
        // The start is only recorded, so the splash's shadow hands back the Intent it sent.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun firstStartCopiesTheBundledRecipesOnce() {
        main()
        // The first start fills the database with the bundled recipes in their bundled order.
        assertEquals(Data.allData(app).map { it.name }, recipes().map { it.name })
        main()
        // A second launch copies nothing, so the count stays at the three bundled recipes.
        assertEquals(3, recipes().size)
    }

    @Test
    fun listShowsRecipesAndOpensDetails() {
        val main = main()
        // Rebuilding the fragment's view first checks that the rebuilt list still shows every row.
        recreateView(main)
        val list = list(main)
        assertEquals(listOf("Cucumber Herb Salad", "Tomato Lentil Soup", "Berry Overnight Oats"), titles(list))
        // Row 1 is Tomato Lentil Soup; nothing is a favourite yet, so its heart shows not_fav.
        val cell = list.getChildAt(1)
        assertTrue(shows(cell.findViewById(R.id.fav_image), R.drawable.not_fav))
        awaitPicture(cell.findViewById(R.id.main_image))
        cell.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(RecipeDetails::class.java.name, opened.component!!.className)
        // The id passed on is that of the row at the clicked position.
        assertEquals(recipes()[1].id, opened.getIntExtra("ID", -1))
    }

    @Test
    fun searchFiltersEachListScreen() {
        val main = main()
        // Upper-case SOUP still finds the soup, so matching ignores case.
        search(main, "SOUP")
        assertEquals(listOf("Tomato Lentil Soup"), titles(list(main)))
        // Clearing the query brings back all three rows.
        search(main, "")
        assertEquals(3, titles(list(main)).size)
        // Every recipe is flagged both ways, so each of the two screens starts with three rows to
        // filter.
        recipes().forEach { helper.setFavoriteById(it.id, true); helper.setShopById(it.id, true) }
        for (screen in listOf(R.id.nav_favorite, R.id.nav_shop)) {
            navigate(main, screen)
            search(main, "oats")
            assertEquals(listOf("Berry Overnight Oats"), titles(list(main)))
        }
    }

    @Test
    fun detailsShowTheChosenRecipe() {
        main()
        val recipe = recipes()[0]
        // Counts CloseGuard reports about cursors; the count must not grow while the details
        // screen reads its recipe.
        val openCursors = { ShadowCloseGuard.getErrors().count { it.message!!.contains("Cursor") } }
        val before = openCursors()
        val details = details(recipe.id)
        assertEquals("Recipe Details", details.supportActionBar!!.title)
        // Tests the home-as-up bit by mask, because other display options may be set as well.
        assertTrue(details.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(listOf(recipe.name, recipe.type, recipe.totalTime, recipe.serve, recipe.nutrition,
                recipe.ingredient, recipe.instruction), shown(details))
        assertEquals(before, openCursors())
        awaitPicture(details.findViewById(R.id.recipe_image))
    }

    /**
     * Shared body of the two toggle tests. The button starts on its off icon. A click sets the
     * database flag to 1, shows the on icon and puts the added message somewhere in the window. A
     * second click sets the flag back to 0 and restores the off icon. flag reads the flag by
     * recipe id.
     */
    private fun toggle(button: Int, on: Int, off: Int, added: String, flag: (Int) -> Int) {
        main()
        val id = recipes()[0].id
        val details = details(id)
        val fab = details.findViewById<FloatingActionButton>(button)
        assertTrue(shows(fab, off))
        fab.performClick()
        // Only the first click is followed by idle(); the second is checked at once, so clearing
        // the flag and the icon must happen without posted work.
        idle()
        assertEquals(1, flag(id))
        assertTrue(shows(fab, on))
        assertTrue(texts(details.window.decorView).contains(added))
        fab.performClick()
        assertEquals(0, flag(id))
        assertTrue(shows(fab, off))
    }

    @Test
    fun favouriteButtonTogglesTheFlag() =
            toggle(R.id.fav_button, R.drawable.fav, R.drawable.not_fav, "Added to favorite") { helper.getFavoriteById(it) }

    @Test
    fun shoppingButtonTogglesTheFlag() =
            toggle(R.id.shop_button, R.drawable.cancel, R.drawable.shopping, "Added to Shopping List") { helper.getShopById(it) }

    @Test
    fun shareSendsTheRecipeAsText() {
        main()
        val details = details(recipes()[0].id)
        shadowOf(details).clickMenuItem(R.id.details_activity_share)
        // Share goes through a chooser, which carries the actual send Intent under EXTRA_INTENT.
        val chooser = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", sent.type)
        // The text opens with the prefix Recipe Name: followed by the first recipe's name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Recipe Name: Cucumber Herb Salad"))
    }

    @Test
    fun rateUsAndMoreAppsOpenTheStore() {
        main()
        val details = details(recipes()[0].id)
        shadowOf(details).clickMenuItem(R.id.rate_us)
        // Rate us opens the app's own store page by its package name.
        assertEquals("market://details?id=com.zennetec.lowcalorierecipes", shadowOf(details).nextStartedActivity.dataString)
        // with nothing to handle market:, the https page opens instead
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Recipe+Apps"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        shadowOf(details).clickMenuItem(R.id.more_apps)
        assertEquals(web.dataString, shadowOf(details).nextStartedActivity.dataString)
        // Turned off again, so the drawer's market link below is recorded rather than thrown.
        shadowOf(app).checkActivities(false)
        val main = main()
        navigate(main, R.id.nav_more_app)
        // The drawer's More apps item opens the developer page in the store.
        assertTrue(shadowOf(main).nextStartedActivity.dataString!!.startsWith("market://developer?id="))
    }

    @Test
    fun backFromDetailsCountsAndCloses() {
        main()
        val details = details(recipes()[0].id)
        // android.R.id.home is the toolbar's up arrow.
        shadowOf(details).clickMenuItem(android.R.id.home)
        assertTrue(details.isFinishing)
        // Leaving details once raises detailsCount from 0 to 1 in the favButtonAdsShow
        // preferences.
        assertEquals(1, app.getSharedPreferences("favButtonAdsShow", 0).getInt("detailsCount", 0))
    }

    @Test
    fun favouritesScreenListsFavouritesOrTheEmptyLayout() {
        val screen = launched()
        val main = screen.get()
        navigate(main, R.id.nav_favorite)
        // In the order favoriteList, bannerAds, empty_layout: with no favourites, only the empty
        // layout shows.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), visibility(main))
        helper.setFavoriteById(recipes()[2].id, true)
        // The flag is set directly in the database while the screen is showing; it must appear
        // once the screen is paused and resumed.
        screen.pause().resume()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), visibility(main))
        recreateView(main)
        // Both the rebuilt view and a fresh visit list only the one favourite, the third recipe.
        assertEquals(listOf("Berry Overnight Oats"), titles(list(main)))
        navigate(main, R.id.nav_favorite)
        assertEquals(listOf("Berry Overnight Oats"), titles(list(main)))
    }

    @Test
    fun shoppingScreenListsAndRemovesRows() {
        val screen = launched()
        val main = screen.get()
        val recipe = recipes()[1]
        helper.setShopById(recipe.id, true)
        navigate(main, R.id.nav_shop)
        val row = list(main).getChildAt(0)
        // A row shows the name, the serve count after the Serve : prefix, and the ingredients.
        assertTrue(texts(row).containsAll(listOf(recipe.name, "Serve : ${recipe.serve}", recipe.ingredient)))
        // The row's own shop button clears the flag in the database and empties the adapter.
        row.findViewById<View>(R.id.shop_button).performClick()
        idle()
        assertEquals(0, helper.getShopById(recipe.id))
        assertEquals(0, list(main).adapter!!.itemCount)
        navigate(main, R.id.nav_shop)
        // Visiting the screen again with nothing to buy shows the empty layout.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.empty_layout).visibility)
        helper.setShopById(recipe.id, true)
        // A flag set while the screen is open appears after pause and resume, with the list and
        // the banner shown again.
        screen.pause().resume()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), visibility(main))
        recreateView(main)
        assertEquals(listOf(recipe.name), titles(list(main)))
    }

    /**
     * Visibility of the list, the banner and the empty layout, in that order.
     */
    private fun visibility(main: MainActivity) =
            listOf(R.id.favoriteList, R.id.bannerAds, R.id.empty_layout).map { main.findViewById<View>(it).visibility }

    // the fragment stays while its view is destroyed and made again, as on a back stack
    private fun recreateView(main: MainActivity) {
        // commitNow runs each transaction at once, so the view is destroyed before the attach
        // creates it again.
        val fragment = main.supportFragmentManager.findFragmentById(R.id.container_layout)!!
        main.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        main.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        idle()
    }

    @Test
    fun aboutScreenShowsTheVersion() {
        val main = main()
        navigate(main, R.id.nav_about_us)
        // The About screen's text is searched anywhere under the container.
        assertTrue(texts(main.findViewById(R.id.container_layout)).contains("Version : 2.0"))
    }

    @Test
    fun drawerSwitchesScreensAndExits() {
        val main = main()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // The drawer header shows the same version string.
        assertEquals("Version : 2.0", header.findViewById<TextView>(R.id.app_version).text)
        // Each drawer item sets its own toolbar title; the recipe list uses the app name.
        val screens = mapOf(R.id.nav_favorite to "Favorite Recipes", R.id.nav_shop to "Shopping List",
                R.id.nav_about_us to "About us", R.id.nav_recipes to app.getString(R.string.app_name))
        for ((item, title) in screens) {
            navigate(main, item)
            assertEquals(title, toolbar.title)
        }
        navigate(main, R.id.nav_exit)
        // Exit asks first; the latest dialog is that confirmation.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("Exit Application!"))
        // Only the positive answer is tried, and it finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun doubleBackExits() {
        val main = main()
        main.onBackPressed()
        // The first Back only warns with a toast.
        assertEquals("Press again for Exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // A second Back right after the first finishes the activity; RulesTest covers a second
        // press after the window has passed.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun ratingPromptAfterTheCooldowns() {
        // Edits the package record that getPackageInfo hands out, so Amplify's cooldowns see these
        // times.
        val installed = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // Three days since install and since update, with no crash time stored (it reads as 0),
        // lets the prompt show, so the app's install and update cooldowns are at most three days.
        installed.firstInstallTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)
        installed.lastUpdateTime = installed.firstInstallTime
        val prompt = main().findViewById<ViewGroup>(R.id.default_layout_prompt_view_no_customization)
        assertEquals(View.VISIBLE, prompt.visibility)
        // The Buttons in order, Yes then No; the filter drops the question text.
        val answers = (0 until prompt.childCount).map { prompt.getChildAt(it) }.filterIsInstance<Button>()
        answers[0].performClick()
        // Yes opens the store page; the market link is recorded because checkActivities is off
        // here.
        assertEquals("market://details?id=com.zennetec.lowcalorierecipes", shadowOf(app).nextStartedActivity.dataString)
        assertEquals(View.GONE, prompt.visibility)
        // performClick runs the listener even though the prompt is now GONE, so No can still be
        // tried; it opens an e-mail to the feedback address.
        answers[1].performClick()
        assertEquals("mailto:feedback@lowcalorie.example", shadowOf(app).nextStartedActivity.dataString)

        // Two hours since install is less than one whole day, so any install cooldown of one day
        // or more keeps a new screen's prompt hidden.
        installed.firstInstallTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)
        assertEquals(View.GONE, main().findViewById<View>(R.id.default_layout_prompt_view_no_customization).visibility)
    }

    @Test
    fun bannersLeaveRoomOnlineAndHideOfflineInDetails() {
        val main = main()
        val margin = (list(main).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        // The list's bottom margin leaves room for a large banner, 100 dp high, plus one pixel; at
        // a density of 1 that is 101.
        assertEquals(AdSize.LARGE_BANNER.getHeightInPixels(app) + 1, margin)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // With no active network, isInternetConnectionAvailable gives false, and a details screen
        // opened after this hides its banner.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertEquals(View.GONE, details(recipes()[0].id).findViewById<View>(R.id.bannerAds).visibility)
    }
}
