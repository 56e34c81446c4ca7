/*
 * Hosts the app's drawer-driven main screen. On creation it may offer the Amplify rating prompt,
 * seeds the database from Data on the first run, wires the drawer toggle and opens RecipeFragment.
 * Each drawer item then either swaps a fragment into the container and renames the toolbar, or
 * opens a dialog or the Play Store. Fragments are replaced without a back stack, so the back key
 * always reaches onBackPressed, which needs a second press within 1.5 seconds to finish.
 */
package com.zennetec.lowcalorierecipes.activites

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import com.github.stkent.amplify.prompt.DefaultLayoutPromptView
import com.github.stkent.amplify.tracking.Amplify
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.zennetec.lowcalorierecipes.R
import com.zennetec.lowcalorierecipes.datas.Data
import com.zennetec.lowcalorierecipes.datas.DatabaseHelper
import com.zennetec.lowcalorierecipes.fragments.AboutFragment
import com.zennetec.lowcalorierecipes.fragments.FavoriteFragment
import com.zennetec.lowcalorierecipes.fragments.RecipeFragment
import com.zennetec.lowcalorierecipes.fragments.ShoppingFragment

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    //Banner ads
    private var bannerAds: AdView? = null

    private var interstitialAd: InterstitialAd? = null

    private lateinit var navigationView: NavigationView

    // shared DatabaseHelper instance
    private lateinit var helper: DatabaseHelper

    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Time in milliseconds of the last back press that showed the exit toast. At 0, the first
     * press always shows the toast, because the current time is far beyond 1500.
     */
    private var pressedTime: Long = 0
    private lateinit var drawer: DrawerLayout

    companion object {
        /**
         * Preference key for whether first-run seeding is still pending. It is absent, and so read
         * as true, until the first onCreate writes false.
         */
        private const val FIRST_RUN_KEY = "StartApp"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // intializing database with context
        helper = DatabaseHelper.getInstance(this)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Null only on a fresh start and not on recreation after rotation, so the rating prompt is
        // not offered again just because the activity was rebuilt.
        if (savedInstanceState == null) {
            val amplify = Amplify.getSharedInstance()
            amplify.promptIfReady(findViewById<DefaultLayoutPromptView>(R.id.default_layout_prompt_view_no_customization))
        }

        // The flag is cleared before copying so later launches skip the seeding. The copy runs
        // inside onCreate on the main thread and inserts every bundled recipe.
        if (isFirstTimeRun()) {
            sharedPreferences.edit().putBoolean(FIRST_RUN_KEY, false).apply()
            copyData()
        }

        // drawer toggle button
        drawer = findViewById(R.id.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)

        /*sync the toggle indicator with the drawer state*/
        toggle.syncState()

        navigationView = findViewById(R.id.nav_view)
        /*instance class for calling interface when item will selected*/
        navigationView.setNavigationItemSelectedListener(this)

        // header initialize for add app version
        val headerView = navigationView.getHeaderView(0)
        val appVersion = headerView.findViewById<TextView>(R.id.app_version)
        // Fixed text rather than a value read from the installed package, so it must be edited by
        // hand to change.
        val version = "Version : 2.0"
        appVersion.text = version

        /*default calling menu_recipes item from navigation menu*/
        setFragment(RecipeFragment())
    }


    /**
     * Closes the drawer first, then acts on the item. Returning true lets the NavigationView treat
     * the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (drawer.isDrawerOpen(GravityCompat.START))
            drawer.closeDrawer(GravityCompat.START)

        when (item.itemId) {

            R.id.nav_about_us -> {
                setFragment(AboutFragment())
                item.isChecked = true
                setToolbarTitle("About us")
            }

            // Only Yes finishes this activity; Cancel dismisses the dialog and leaves the current
            // screen as it was.
            R.id.nav_exit -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Exit Application!")
                builder.setMessage(" Do you really want to exit?")
                builder
                        .setPositiveButton("Yes") { _, _ -> finish() }
                        .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                builder.create()
                builder.show()
            }

            R.id.nav_favorite -> {
                setFragment(FavoriteFragment())
                item.isChecked = true
                setToolbarTitle("Favorite Recipes")
            }

            // If no app handles the market scheme, startActivity throws and the web page for the
            // same listing opens instead.
            R.id.nav_more_app -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Healthy+Easy+Best+Recipes+Apps+For+Free")))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Healthy+Easy+Best+Recipes+Apps+For+Free")))
            }

            R.id.nav_rate_us -> try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zennetec.lowcalorierecipes")))
            } catch (e: Exception) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zennetec.lowcalorierecipes")))
            }

            // Choosing recipes again builds a new RecipeFragment rather than reusing the one
            // created in onCreate.
            R.id.nav_recipes -> {
                setFragment(RecipeFragment())
                item.isChecked = true
                setToolbarTitle(getString(R.string.app_name))
            }

            R.id.nav_shop -> {
                setFragment(ShoppingFragment())
                item.isChecked = true
                setToolbarTitle("Shopping List")
            }
        }

        return true
    }


    // one time copy of all recipes into the database
    private fun copyData() {
        // Walks the list by index and passes each recipe to the helper. Every field is
        // force-unwrapped, so a null field throws NullPointerException and stops the copy at that
        // item.
        val dataList = Data.allData(this)
        var counter = 0
        while (counter < dataList.size) {
            val data = dataList[counter]
            helper.addItems(data.name!!,
                    data.type!!, data.imageUrl!!, data.totalTime!!,
                    data.serve!!, data.nutrition!!,
                    data.ingredient!!, data.instruction!!)
            counter++
        }
    }

    private fun setToolbarTitle(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = title
    }

    //custom function for use fragment
    private fun setFragment(fragment: Fragment) {
        // Because the fragment is replaced without addToBackStack, the back key never returns to a
        // previous fragment. Any exception from the transaction is printed and otherwise ignored.
        try {
            val fragmentManager: FragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.container_layout, fragment).commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {

        val backPressTime = System.currentTimeMillis()
        // Suppose the first press comes at 10000 ms: the toast shows and 10000 is stored. A press
        // at 11000 ms differs by 1000, which is not over 1500, so the activity finishes.
        if (backPressTime - pressedTime > 1500) {
            Toast.makeText(baseContext, "Press again for Exit", Toast.LENGTH_SHORT).show()
            pressedTime = backPressTime
        } else
            finish()
    }


    // Using sharedPreferences for applications fistTimeRun
    private fun isFirstTimeRun(): Boolean {
        // Defaults to true when the key was never written, which holds only until the first
        // onCreate clears it.
        return sharedPreferences.getBoolean(FIRST_RUN_KEY, true)
    }
}
