/*
 * Shows the recipes of one fixed type in a two-column grid with a name search and a banner ad.
 * onCreateView builds the views, loads the ad and leaves room for it. Each onResume queries the
 * database for that type, builds a fresh adapter and restores the scroll point that onPause saved.
 * The search listener filters the list from the latest onResume and passes the matches to the
 * adapter.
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

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.zennetec.lowcalorierecipes.R
import com.zennetec.lowcalorierecipes.adapters.RecipeAdapter
import com.zennetec.lowcalorierecipes.datas.DatabaseHelper
import com.zennetec.lowcalorierecipes.models.ListItem
import com.zennetec.lowcalorierecipes.utils.CheckInternetConnection

import java.util.ArrayList

class RecipeFragment : Fragment() {
     /**
      * Index of the first visible item at pause: -1 when none was visible, and 0 before the first
      * pause.
      */
     private var positionIndex: Int = 0
     private var topView:Int = 0
    /**
     * Nullable because it is first built in onResume; a query typed before then is ignored by the
     * safe call below.
     */
    private var adapter: RecipeAdapter? = null
    private var mRecyclerViewItems: MutableList<ListItem> = ArrayList<ListItem>()
    private lateinit var recyclerView: RecyclerView
    /**
     * This two-column grid manager is kept across pause and resume so the saved position can be
     * applied to it. Each new view gets a new one, as a manager serves only one list.
     */
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var helper:DatabaseHelper
    private lateinit var bannerAds: AdView

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            val view = inflater.inflate(R.layout.home_fragment_layout,container,false)
            gridLayoutManager = GridLayoutManager(context,2)
            helper = DatabaseHelper.getInstance(context!!)
            recyclerView = view.findViewById(R.id.recycler_view)
            bannerAds = view.findViewById(R.id.bannerAds)
            val bannerAdRequest = AdRequest.Builder().build()
            bannerAds.loadAd(bannerAdRequest)
            // Leave room below the list for the banner when ads can load
            if(CheckInternetConnection.isInternetConnectionAvailable(context!!)){
                // Throws unless the list's parent gives margin layout params.
                val marLay: ViewGroup.MarginLayoutParams = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                val bannerSize = AdSize.LARGE_BANNER
                val bannerHeight = bannerSize.getHeightInPixels(context)
                // The bottom margin is the large banner's pixel height plus one, for example 200 +
                // 1 = 201 at density 2.0.
                marLay.setMargins(0,0,0,bannerHeight+1)
                recyclerView.layoutParams = marLay
            }
            return view
       }

    override fun onPause() {
        super.onPause()
        positionIndex = gridLayoutManager.findFirstVisibleItemPosition()
        val startView = recyclerView.getChildAt(0)
        // Offset of the first row below the top padding; with no child the offset falls back to 0.
        topView = if (startView == null) 0 else startView.top - recyclerView.paddingTop
    }

    override fun onResume() {
        super.onResume()
        // Queried on every resume, so each return builds a new adapter from the full result.
        mRecyclerViewItems = helper.getRowByType("Low Calorie Recipes")
        adapter = RecipeAdapter(mRecyclerViewItems,context!!)
        recyclerView.setHasFixedSize(true)
        if(positionIndex != -1) {
            // Queued as a pending scroll that the manager applies on its next layout.
            gridLayoutManager.scrollToPositionWithOffset(positionIndex, topView)
        }
        recyclerView.layoutManager = gridLayoutManager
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
        // Clears the menu first so only this search item appears, whatever the activity added.
        menu?.clear()
        inflater?.inflate(R.menu.search_menu,menu)
        val search = menu?.findItem(R.id.search_menu)?.actionView as SearchView
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
              return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
               // Case is ignored by lowering both sides, so 'kale' matches 'Kale Salad'. Each
               // keystroke rescans the whole loaded list.
               val foodString = newText?.toLowerCase()
                val foodList = ArrayList<ListItem>()
                for(listItem in mRecyclerViewItems){
                    val name = listItem.name?.toLowerCase()
                    if(name?.contains(foodString!!)!!){
                        foodList.add(listItem)
                    }
                }
                adapter?.setFilter(foodList)
                return true
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }
}
