/*
 * Shows the saved favorite recipes in a two-column grid with a name search and a banner ad.
 * onCreateView builds the views and loads the ad. Each onResume reloads the favorites, builds a
 * fresh adapter, restores the scroll point that onPause saved, and picks between the list and the
 * empty-state layout. The search listener filters the list from the latest onResume. The lateinit
 * fields are set in onCreateView, so the later lifecycle calls rely on it having run.
 */
package com.zennetec.lowcalorierecipes.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zennetec.lowcalorierecipes.R
import com.zennetec.lowcalorierecipes.adapters.RecipeAdapter
import com.zennetec.lowcalorierecipes.datas.DatabaseHelper
import com.zennetec.lowcalorierecipes.models.ListItem
import com.zennetec.lowcalorierecipes.utils.CheckInternetConnection

import java.util.ArrayList

class FavoriteFragment : Fragment() {
    /**
     * First visible adapter index saved in onPause. It starts at 0, so the first resume shows the
     * top, and it is -1 when no item was visible.
     */
    private var positionIndex: Int = 0
    /**
     * Gap from the list's top padding to the first visible row, reused as the scroll offset; for
     * example, a row top of 40 with padding 16 gives 24.
     */
    private var topView:Int = 0
    private lateinit var adapter: RecipeAdapter
    /**
     * Full list from the latest onResume. Search filters this list, not the shown subset, so
     * shortening a query brings items back.
     */
    private var mRecyclerViewItems: MutableList<ListItem> = ArrayList<ListItem>()
    private lateinit var recyclerView:RecyclerView
    private lateinit var emptyLayout:LinearLayout
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var helper:DatabaseHelper
    private lateinit var bannerAds: AdView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.favorite_fragment_layout,container,false)
        // A manager serves only one list, so each new view gets its own
        gridLayoutManager = GridLayoutManager(context,2)
        helper = DatabaseHelper.getInstance(context!!)
        recyclerView = view.findViewById(R.id.favoriteList)
        emptyLayout = view.findViewById(R.id.empty_layout)
        bannerAds = view.findViewById(R.id.bannerAds)
        val bannerAdRequest = AdRequest.Builder().build()
        bannerAds.loadAd(bannerAdRequest)

        // Leave room below the list for the banner when ads can load
        if(CheckInternetConnection.isInternetConnectionAvailable(context!!)){
            // The cast throws unless the list's parent supplies margin layout params.
            val marLay: ViewGroup.MarginLayoutParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            val bannerSize = AdSize.LARGE_BANNER
            // For example, 100dp at density 2.0 is 200 pixels, giving a bottom margin of 201.
            val bannerHeight = bannerSize.getHeightInPixels(context)
            marLay.setMargins(0,0,0,bannerHeight+1)
            recyclerView.layoutParams = marLay
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        positionIndex = gridLayoutManager.findFirstVisibleItemPosition()
        val startView = recyclerView.getChildAt(0)
        topView = if (startView == null) 0 else startView.top - recyclerView.paddingTop
    }
    override fun onResume() {
        super.onResume()
        helper = DatabaseHelper.getInstance(context!!)
        // Reloaded on each resume so favorites changed on other screens show on return.
        mRecyclerViewItems = helper.getFavoriteRowList()
        adapter = RecipeAdapter(mRecyclerViewItems,context!!)
        recyclerView.setHasFixedSize(true)
        if(positionIndex != -1) {
            // The manager keeps this as a pending scroll and applies it on its next layout, after
            // the new adapter is attached.
            gridLayoutManager.scrollToPositionWithOffset(positionIndex, topView)
        }
        recyclerView.layoutManager = gridLayoutManager
        // With no favorites, the list and banner are hidden and the empty-state layout is shown
        // instead; once there are favorites again, the list and banner come back.
        if(adapter.itemCount == 0){
            recyclerView.visibility = View.GONE
            bannerAds.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        }else{
            recyclerView.visibility = View.VISIBLE
            bannerAds.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }
        try {
            recyclerView.adapter = adapter
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Drops items added by the activity or other fragments so only this search item shows.
        menu?.clear()
        inflater?.inflate(R.menu.search_menu,menu)
        val search = menu?.findItem(R.id.search_menu)?.actionView as SearchView
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Lowercase substring match, so 'SOUP' keeps 'Tomato Soup'. An empty query is
                // contained in every name, so all items show.
                val foodString = newText?.toLowerCase()
                val foodList = ArrayList<ListItem>()
                for(listItem in mRecyclerViewItems){
                    val name = listItem.name?.toLowerCase()
                    if(name?.contains(foodString!!)!!){
                        foodList.add(listItem)
                    }
                }
                adapter.setFilter(foodList)
                return true
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }
}
