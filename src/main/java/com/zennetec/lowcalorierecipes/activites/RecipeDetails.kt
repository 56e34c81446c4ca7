/*
 * Shows one recipe, looked up in a database helper by the integer "ID" extra, and lets the user
 * mark it as a favourite or shopping item, share it as plain text, or open store pages. onCreate
 * finds the views, reads three ad counters from private SharedPreferences, loads a banner and an
 * interstitial, and then calls details() to fill the screen and set both toggle icons from the
 * stored flags. The favourite button, the shopping button and back navigation each bump their own
 * saved counter. Each shows the interstitial at a fixed cadence when online and an ad is loaded.
 * Each closed interstitial calls requestForAds() so another ad is ready for the next trigger.
 */
package com.zennetec.lowcalorierecipes.activites

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.zennetec.lowcalorierecipes.R
import com.zennetec.lowcalorierecipes.datas.DatabaseHelper
import com.zennetec.lowcalorierecipes.utils.CheckInternetConnection
import com.zennetec.lowcalorierecipes.utils.ImageLoader

class RecipeDetails : AppCompatActivity() {

    var helper: DatabaseHelper? = null
    var favButton: FloatingActionButton? = null
    var shopButton: FloatingActionButton? = null
    var sharedPref: SharedPreferences? = null
    lateinit var interstitialAds: InterstitialAd
    private var bannerAds: AdView? = null
    private var recipeName: TextView? = null
    private var recipeType: TextView? = null
    private var recipeTotalTime: TextView? = null
    private var recipeServe: TextView? = null
    private var recipeNutrition: TextView? = null
    private var recipeIngredient: TextView? = null
    private var recipeInstruction: TextView? = null
    private var recipeImage: KenBurnsView? = null
    private var runnable: Runnable? = null
    /**
     * The recipe key stays 0 until details() copies the "ID" extra, which gives -1 when the extra
     * is absent, so any lookup by id must come after details().
     */
    var id = 0
    private var name: String? = null
    private var type: String? = null
    private var time: String? = null
    private var serve: String? = null
    private var nutrition: String? = null
    private var ingredients: String? = null
    private var instructions: String? = null

    /**
     * In-memory 0/1 copy of the stored favourite flag. details() sets it, and the favourite button
     * flips it together with setFavoriteById, so the icon, this field and the database stay in
     * step.
     */
    var isClickAsFavorite = 0
    /**
     * Works the same way for the shopping flag, kept in step with setShopById and the shop button
     * icon.
     */
    var isShop = 0
    private val sharedPrefName = "favButtonAdsShow"
    /**
     * These counters are read from the preferences file and written back on every increment, so
     * the ad cadence carries on across screens and restarts instead of resetting with each
     * activity.
     */
    var favButtonAdsCount = 0
    var shoppingButtonAdsCount = 0
    private var detailsAdsCount = 0
    private val handler = Handler()


    /**
     * Requests a new interstitial only when none is loading or already loaded, so calls from
     * onCreate and from every onAdClosed never stack duplicate requests.
     */
    private fun requestForAds() {
        if (!interstitialAds.isLoading){
            if (!interstitialAds.isLoaded){
                val adRequest = AdRequest.Builder().build()
                interstitialAds.loadAd(adRequest)
            }
        }

    }

    /**
     * Does nothing when no ad is loaded; callers check isLoaded themselves before installing their
     * own listener.
     */
    private fun adsShow(){
        if (interstitialAds.isLoaded){
            interstitialAds.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.details_activity_layout)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = "Recipe Details"
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        helper = DatabaseHelper.getInstance(this)
        sharedPref = getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
        // Missing keys default to 0, so on a first run every counter starts from zero.
        favButtonAdsCount = sharedPref!!.getInt("NumberCount", 0)
        shoppingButtonAdsCount = sharedPref!!.getInt("ShoppingCount", 0)
        detailsAdsCount = sharedPref!!.getInt("detailsCount", 0)

        interstitialAds = InterstitialAd(this)
        interstitialAds.adUnitId = this.getString(R.string.ad_unit_id_Interstitial)
        // This is the default listener until a click or a back press installs its own; after each
        // close it loads the next ad.
        interstitialAds.adListener = object : AdListener(){
            override fun onAdClosed() {
                requestForAds()
            }
        }

        val bannerAds = findViewById<AdView>(R.id.bannerAds)
        val bannerAdRequest = AdRequest.Builder().build()
        // The banner load is requested even when offline; the check below only hides the view.
        bannerAds.loadAd(bannerAdRequest)

        if (!CheckInternetConnection.isInternetConnectionAvailable(this)){
            bannerAds.visibility = View.GONE
        }

        recipeName = findViewById(R.id.recipe_title)
        recipeType = findViewById(R.id.recipe_type)
        recipeTotalTime = findViewById(R.id.recipe_time)
        recipeServe = findViewById(R.id.recipe_serve)
        recipeNutrition = findViewById(R.id.recipe_nutrition_list_text)
        recipeIngredient = findViewById(R.id.recipe_ingredient_list_text)
        recipeInstruction = findViewById(R.id.recipe_instructions_list_text)
        favButton = findViewById(R.id.fav_button)
        shopButton = findViewById(R.id.shop_button)
        recipeImage = findViewById(R.id.recipe_image)

        // details() must run first, because it sets id from the intent and the image URL lookup
        // below uses that id.
        details()
        val imageUrl = helper!!.getImageUrlById(id)
        ImageLoader.glideDetailsImageLoader(this,imageUrl,recipeImage!!)

        // If the recipe is not a favourite, the click stores it, switches the icon and counts
        // toward an ad; otherwise it clears the flag. Only additions bump the counter, so removing
        // and re-adding the same recipe still counts.
        favButton!!.setOnClickListener {v->
            if (isClickAsFavorite == 0){
                isClickAsFavorite = 1
                helper!!.setFavoriteById(id, true)
                favButton!!.setImageResource(R.drawable.fav)
                Snackbar.make(v, "Added to favorite", Snackbar.LENGTH_SHORT).show()


                val editor = sharedPref?.edit()
                // Example: a stored NumberCount of 7 becomes 8, and 8 % 4 == 0, so an ad is shown
                // if the device is online and an ad is loaded.
                favButtonAdsCount += 1
                editor!!.putInt("NumberCount", favButtonAdsCount)
                editor.apply()
                // an interstitial is shown on every fourth favourite
                if (favButtonAdsCount % 4 == 0){
                    if (CheckInternetConnection.isInternetConnectionAvailable(this)){
                        if (interstitialAds.isLoaded){
                            adsShow()
                            // The listener is replaced after show(). The close callback only
                            // arrives once the user dismisses the ad, and by then this listener is
                            // in place and reloads the next ad.
                            interstitialAds.adListener = object : AdListener(){
                                override fun onAdClosed() {
                                    requestForAds()
                                }

                                override fun onAdFailedToLoad(errorCode: Int) {
                                    System.out.print("Failed To Load Ads")
                                }
                            }
                        }
                    }

                }

            }else{
                isClickAsFavorite = 0
                helper!!.setFavoriteById(id, false)
                favButton!!.setImageResource(R.drawable.not_fav)
                Snackbar.make(v, "Delete from favorite", Snackbar.LENGTH_SHORT).show()
            }
        }

        shopButton!!.setOnClickListener{v->
            if (isShop == 0){
                isShop = 1
                helper!!.setShopById(id, true)
                shopButton!!.setImageResource(R.drawable.cancel)
                Snackbar.make(v, "Added to Shopping List", Snackbar.LENGTH_SHORT).show()

                val editor = sharedPref?.edit()
                // Example: ShoppingCount 2 becomes 3, and 3 % 3 == 0 triggers the ad check. If the
                // device is offline the count still advances, so the next attempt comes at 6.
                shoppingButtonAdsCount += 1
                editor!!.putInt("ShoppingCount", shoppingButtonAdsCount)
                editor.apply()
                // an interstitial is shown on every third shopping list addition
                if (shoppingButtonAdsCount % 3 == 0){
                     if (CheckInternetConnection.isInternetConnectionAvailable(this)){
                         if (interstitialAds.isLoaded){
                             adsShow()
                             interstitialAds.adListener = object : AdListener(){
                                 override fun onAdClosed() {
                                     requestForAds()
                                 }

                                 override fun onAdFailedToLoad(errorCode: Int) {
                                     System.out.print("Failed To Load Ads")
                                 }
                             }
                         }
                     }
                }

            }else{
                isShop = 0
                helper!!.setShopById(id,false)
                shopButton!!.setImageResource(R.drawable.shopping)
                Snackbar.make(v,"Delete from Shopping List",Snackbar.LENGTH_SHORT).show()
            }
        }

        requestForAds()

    }

    /**
     * The counter is bumped and saved; on an even count with a loaded ad, finish() waits for the
     * ad to close or fail and the method returns early. Otherwise super runs and it finishes at
     * once. Example: stored detailsCount 3 becomes 4, so 4 % 2 == 0 shows the ad.
     */
    override fun onBackPressed() {
        val editor = sharedPref?.edit()
        detailsAdsCount += 1
        editor!!.putInt("detailsCount", detailsAdsCount)
        editor.apply()
        // every second back press shows an interstitial before finishing
        if (detailsAdsCount % 2 == 0){
            if (CheckInternetConnection.isInternetConnectionAvailable(this)){
               // With no ad loaded, the press falls through and finishes normally, but the counter
               // has already advanced. A count of 4 without an ad means the next chance comes at
               // 6.
               if (interstitialAds.isLoaded){
                    adsShow()
                    interstitialAds.adListener = object : AdListener(){
                        override fun onAdClosed() {
                            requestForAds()
                            // The activity is finished from the listener rather than from
                            // onBackPressed, so the recipe screen stays under the ad until the ad
                            // closes.
                            finish()
                        }

                        override fun onAdFailedToLoad(errorCode: Int) {
                            System.out.print("Failed To Load Ads")
                            finish()
                        }
                    }
                   return
                }

            }

        }
        super.onBackPressed()
        finish()

    }


   override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.details_activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            // The toolbar up arrow goes through onBackPressed, so it counts toward the same
            // back-press ad cadence.
            android.R.id.home ->{
                onBackPressed()
            }
            R.id.details_activity_share ->{
              shareIntent()
            }
            // The market: scheme opens the store app. When no app handles it, startActivity
            // throws, and the catch opens the same page over https in a browser.
            R.id.more_apps -> try {
                val  moreApps = Uri.parse("market://developer?id=Example+Recipe+Apps")
                startActivity(Intent(Intent.ACTION_VIEW, moreApps))
            }catch (e: Exception){
                val moreApps = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Recipe+Apps")
                startActivity(Intent(Intent.ACTION_VIEW, moreApps))
            }
            R.id.rate_us ->try {
                val  rateUs = Uri.parse("market://details?id=com.zennetec.lowcalorierecipes")
                startActivity(Intent(Intent.ACTION_VIEW, rateUs))
            }catch (e: Exception){
                val rateUs = Uri.parse("https://play.google.com/store/apps/details?id=com.zennetec.lowcalorierecipes")
                startActivity(Intent(Intent.ACTION_VIEW, rateUs))
            }

        }
        // Every item, handled here or not, returns the superclass result.
        return super.onOptionsItemSelected(item)
    }


    @SuppressLint("SetTextI18n")
    private fun details(){
        id = intent.getIntExtra("ID", -1)
        // Any id below 0, including the -1 default, leaves the views with their layout text and
        // both flags at their initial 0.
        if (id >= 0){
            name = helper!!.getNameById(id)
            recipeName!!.text = name

            type = helper!!.getTypeById(id)
            recipeType!!.text = type!!

            time = helper!!.getTotalTimeById(id)
            recipeTotalTime!!.text = time

            serve = helper!!.getServeById(id)
            recipeServe!!.text = serve

            nutrition = helper!!.getNutritionById(id)
            recipeNutrition!!.text = nutrition

            ingredients = helper!!.getIngredientsById(id)
            recipeIngredient!!.text = ingredients

            instructions = helper!!.getInstructionsById(id)
            recipeInstruction!!.text = instructions

            // Any non-zero value from getFavoriteById counts as a favourite for the icon; the same
            // holds for getShopById below.
            isClickAsFavorite = helper!!.getFavoriteById(id)
            if (isClickAsFavorite == 0){
                favButton!!.setImageResource(R.drawable.not_fav)
            }else{
                favButton!!.setImageResource(R.drawable.fav)
            }
            isShop = helper!!.getShopById(id)
            if (isShop == 0){
                shopButton!!.setImageResource(R.drawable.shopping)
            }else{
                shopButton!!.setImageResource(R.drawable.cancel)
            }

        }
    }

    private fun shareIntent() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        // The text is built from the fields that details() filled; a field it never set is
        // interpolated as the text null.
        val fullRecipe = "Recipe Name: $name\n Take Time: $time \nServe: $serve\n" +
                "\nIngredient's:$ingredients"+"\n\nInstructions:\n"+instructions+
                "\n\nThis Recipe is shared from\n\nhttps://play.google.com/store/apps/details?id=com.zennetec.lowcalorierecipes"
        shareIntent.putExtra(Intent.EXTRA_TEXT, fullRecipe)
        shareIntent.type = "text/plain"
        // createChooser makes the user pick the target app each time instead of falling back to a
        // default.
        startActivity(Intent.createChooser(shareIntent, "Share Now"))
    }

    override fun onStop() {
        super.onStop()
        handler.removeCallbacks(runnable)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacks(runnable)
        // Drops every listener, so no callback reaches this activity once it is gone. A shown ad
        // pauses the activity, and its close must still reach the listener.
        interstitialAds.adListener = null
        // Closes the helper taken in onCreate after the listeners are cleared; a new instance of
        // this activity gets it again through getInstance.
        helper!!.close()
    }

}
