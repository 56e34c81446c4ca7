/*
 * Checks the rules beneath the jobs in JobsTest. It covers DatabaseHelper's inserts and filters
 * and its fallbacks for unknown ids, and the field-by-field first-run copy from the bundled JSON
 * asset. It also covers the counters in the favButtonAdsShow preferences that decide when an
 * interstitial shows, the removal of shopping rows, and the time window of the double Back. Ad
 * state is read through the details screen's interstitialAds, whose load and close run as posts on
 * the main looper, so where idle() is called decides what a test sees.
 */
package com.zennetec.lowcalorierecipes

import android.support.design.widget.FloatingActionButton
import android.view.View
import com.zennetec.lowcalorierecipes.activites.RecipeDetails
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The rules that the jobs rest on: the database, the first-run copy, ads, removal and Back. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {

    /**
     * Each action keeps its count here, under NumberCount, ShoppingCount or detailsCount.
     */
    private val adCounts get() = app.getSharedPreferences("favButtonAdsShow", 0)

    @Test
    fun databaseInsertsAndListsOnlyMatchingRows() {
        val first = helper.addItems("Soup", "Low Calorie Recipes", "u1", "t", "s", "n", "i", "x")
        val second = helper.addItems("Cake", "Desserts", "u2", "t", "s", "n", "i", "x")
        // freshDatabase leaves an empty table here, so the first two rows get ids 1 and 2.
        assertEquals(listOf(1L, 2L), listOf(first, second))
        helper.setFavoriteById(first.toInt(), true)
        helper.setShopById(second.toInt(), true)
        assertEquals(listOf("Soup"), helper.getFavoriteRowList().map { it.name })
        assertEquals(listOf("Cake"), helper.getShoppingRowList().map { it.name })
        // getRowByType keeps only the type given, so the Desserts row is left out.
        assertEquals(listOf("Soup"), helper.getRowByType("Low Calorie Recipes").map { it.name })
        assertEquals("u2", helper.getImageUrlById(second.toInt()))
    }

    @Test
    fun unknownRecipeShowsEachFallback() {
        // No row has id 99, so each field falls back to its own message.
        assertEquals(listOf("No Name Found", "No Type Found", "No Total Time Found", "No Serve Found",
                "No Nutrition Found", "No Ingredients Found", "No Instructions Found"), shown(details(99)))
        assertEquals("No Image Found", helper.getImageUrlById(99))
        // The flags of a missing row read as 0.
        assertEquals(listOf(0, 0), listOf(helper.getFavoriteById(99), helper.getShopById(99)))
    }

    @Test
    fun firstRunCopiesEveryFieldOfEveryBundledRecipe() {
        main()
        // Reads the asset the app copies from and compares row i with entry i, so order matters as
        // well as content.
        val json = JSONObject(app.assets.open("low_calorie_recipes.json").reader().readText())
        val bundled = json.getJSONArray("low_calorie_recipes")
        val rows = recipes()
        assertEquals(bundled.length(), rows.size)
        rows.forEachIndexed { i, row ->
            val recipe = bundled.getJSONObject(i)
            // JSON keys map to row fields in this order: time becomes totalTime, ingredients
            // becomes ingredient and instructions becomes instruction.
            assertEquals(listOf("name", "type", "time", "serve", "nutrition", "ingredients", "instructions", "image_url")
                    .map { recipe.getString(it) },
                    listOf(row.name, row.type, row.totalTime, row.serve, row.nutrition, row.ingredient, row.instruction, row.imageUrl))
        }
    }

    // counts from the stored count: one addition short of the cadence shows no ad, a removal does
    // not count, the next addition shows the loaded ad, and closing it loads the next one
    private fun addingShowsAdEvery(button: Int, key: String, every: Int) {
        main()
        // Stored as every - 2. For every = 4 that is 2: the first add makes 3 and shows nothing,
        // the removal leaves 3, and the second add makes 4 and shows the ad.
        adCounts.edit().putInt(key, every - 2).commit()
        val details = details(recipes()[0].id)
        val fab = details.findViewById<FloatingActionButton>(button)
        // The ad was loaded by the post that ran in the idle() after the screen was created.
        assertTrue(details.interstitialAds.isLoaded)
        fab.performClick()
        assertTrue(details.interstitialAds.isLoaded)
        fab.performClick()
        fab.performClick()
        // show() used the ad up, so it reads as not loaded until the close is handled.
        assertFalse(details.interstitialAds.isLoaded)
        assertEquals(every, adCounts.getInt(key, 0))
        // Runs the posted close; the load that follows it also runs within this idle, so the ad is
        // loaded again.
        idle()
        assertTrue(details.interstitialAds.isLoaded)
    }

    @Test
    fun everyFourthFavouriteShowsAnAd() = addingShowsAdEvery(R.id.fav_button, "NumberCount", 4)

    @Test
    fun everyThirdShoppingAdditionShowsAnAd() = addingShowsAdEvery(R.id.shop_button, "ShoppingCount", 3)

    @Test
    fun everySecondBackFromDetailsShowsAnAd() {
        main()
        val id = recipes()[0].id
        // Two fresh details screens, with Back on each. The first Back raises detailsCount to 1
        // and keeps the ad; the second reaches 2 and shows it.
        val results = listOf(1, 2).map {
            val details: RecipeDetails = details(id)
            details.onBackPressed()
            // Read before idle(), which would run the close and the next load and hide the fact
            // that the ad was shown.
            val loaded = details.interstitialAds.isLoaded
            idle()
            assertTrue(details.isFinishing)
            loaded
        }
        assertEquals(listOf(true, false), results)
        assertEquals(2, adCounts.getInt("detailsCount", 0))
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun removingAShoppingRowMovesTheLaterRowsUp() {
        val main = main()
        val rows = recipes()
        rows.forEach { helper.setShopById(it.id, true) }
        navigate(main, R.id.nav_shop)
        val list = list(main)
        // Removing the middle row moves the third row up to index 1, which the next click then
        // removes.
        list.getChildAt(1).findViewById<View>(R.id.shop_button).performClick()
        idle()
        assertEquals(listOf(rows[0].name, rows[2].name), titles(list))
        list.getChildAt(1).findViewById<View>(R.id.shop_button).performClick()
        idle()
        assertEquals(listOf(rows[0].name), titles(list))
        assertEquals(listOf(rows[0].name), helper.getShoppingRowList().map { it.name })
    }

    @Test
    fun backAfterTheWindowOnlyWarnsAgain() {
        val main = main()
        main.onBackPressed()
        // Real time passes here, not looper time; 1.6 s is beyond the window, so the second press
        // warns again instead of exiting.
        Thread.sleep(1600)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }
}
