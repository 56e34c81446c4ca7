/*
 * Shows the shopping rows from the database in a scrolling list, with a banner ad below it and a
 * search box that filters the rows by name. onCreateView inflates the layout, binds the views and
 * starts the ad request. onResume reloads the rows each time the screen returns, builds a new
 * adapter, restores the scroll spot saved by onPause, and switches between the list and the empty
 * layout. The search listener filters the rows last loaded by onResume and hands the matches to
 * the adapter.
 */
package com.zennetec.lowcalorierecipes.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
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
import com.zennetec.lowcalorierecipes.adapters.ShoppingAdapter
import com.zennetec.lowcalorierecipes.datas.DatabaseHelper
import com.zennetec.lowcalorierecipes.models.ListItem
import com.zennetec.lowcalorierecipes.utils.CheckInternetConnection

class ShoppingFragment : Fragment() {

    private lateinit var helper: DatabaseHelper
    private var mRecyclerViewItems: MutableList<ListItem> = ArrayList()
    private lateinit var adapter: ShoppingAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var emptyLayout : LinearLayout
    private lateinit var bannerAds : AdView
    /**
     * Index of the first visible row, saved in onPause; a value of -1 means no row was visible,
     * and onResume then skips the scroll restore.
     */
    private var positionIndex : Int = 0
    /**
     * Pixel offset of that row's top edge from the list's top padding, so a row that was partly
     * scrolled off comes back in the same place.
     */
    private var topView : Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.shopping_fragment_layout, container, false)
        // A manager serves only one list, so each new view gets its own
        linearLayoutManager = LinearLayoutManager(context)
        helper = DatabaseHelper.getInstance(context!!)

        recyclerView = view.findViewById(R.id.favoriteList)
        emptyLayout = view.findViewById(R.id.empty_layout)
        bannerAds = view.findViewById(R.id.bannerAds)

        val bannerAdRequest = AdRequest.Builder().build()
        bannerAds.loadAd(bannerAdRequest)

        // Leave room below the list for the banner when it can load
        if (CheckInternetConnection.isInternetConnectionAvailable(context!!)){
            val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
            // The bottom margin is the large banner height plus one pixel.
            params.setMargins(0, 0, 0, AdSize.LARGE_BANNER.getHeightInPixels(context)+1)
            recyclerView.layoutParams = params
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        // findFirstVisibleItemPosition returns -1 when the list shows no rows.
        positionIndex = linearLayoutManager.findFirstVisibleItemPosition();
        val startView = recyclerView.getChildAt(0)
        // For example, a first child at top 20 with top padding 24 saves -4, meaning the row sits
        // 4 pixels above the padding edge.
        topView = if (startView == null) 0 else startView.top - recyclerView.paddingTop
    }

    override fun onResume() {
        super.onResume()

        helper = DatabaseHelper.getInstance(context!!)
        // The rows are read again on every resume, so changes made while the screen was away show
        // up; the search filter also works from this list.
        mRecyclerViewItems = helper.getShoppingRowList()
        adapter = ShoppingAdapter(mRecyclerViewItems, context!!)

        recyclerView.setHasFixedSize(true)
        if (positionIndex != -1) {
            // The position is set on the manager before the manager is attached, and it is applied
            // at the next layout pass.
            linearLayoutManager.scrollToPositionWithOffset(positionIndex, topView)
        }

        recyclerView.layoutManager = linearLayoutManager

        // An empty list hides both the list and the banner and shows the empty layout instead; a
        // list with rows shows them again.
        if (adapter.itemCount == 0){
            recyclerView.visibility = View.GONE
            bannerAds.visibility = View.GONE
            emptyLayout.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            bannerAds.visibility = View.VISIBLE
            emptyLayout.visibility = View.GONE
        }

        try{
            recyclerView.adapter = adapter
        }
        catch(e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.search_menu, menu)
        val searchItem = menu?.findItem(R.id.search_menu)
        // The cast needs the menu item's action view to be a SearchView; any other view throws
        // here.
        val searchView = searchItem?.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves the submit action to the SearchView's default handling.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Both the query and each name are lower-cased, so the match ignores case: "Egg"
                // finds "egg salad", and an empty query matches every row.
                val userInput : String? = newText?.toLowerCase()
                val newList = ArrayList<ListItem>()
                for (listItem in mRecyclerViewItems){
                    val name = listItem.name?.toLowerCase()
                    if (name?.contains(userInput!!)!!){
                        newList.add(listItem)
                    }
                }
                // The matches go into a new list, so this code leaves the loaded list unchanged.
                adapter.setFilter(newList)
                // Returning true marks the text change as handled.
                return true
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }
}
