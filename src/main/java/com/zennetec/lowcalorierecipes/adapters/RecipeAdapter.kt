/*
 * Shows a list of recipes in a RecyclerView, one row per ListItem with its name, an image loaded
 * through ImageLoader and a favourite icon read from DatabaseHelper on every bind. Tapping a row
 * starts RecipeDetails with the recipe id under the "ID" extra. setFilter swaps in a new list and
 * redraws every row.
 */
package com.zennetec.lowcalorierecipes.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zennetec.lowcalorierecipes.R
import com.zennetec.lowcalorierecipes.activites.RecipeDetails
import com.zennetec.lowcalorierecipes.datas.DatabaseHelper
import com.zennetec.lowcalorierecipes.models.ListItem
import com.zennetec.lowcalorierecipes.utils.ImageLoader

class RecipeAdapter(listItems: List<ListItem>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listItems: ArrayList<ListItem> = ArrayList()

    private val helper: DatabaseHelper

    init {
        // The constructor argument is cast, not copied, so the adapter works on the caller's list
        // until setFilter replaces it.
        this.listItems = listItems as ArrayList<ListItem>
        helper = DatabaseHelper.getInstance(context)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recipeName: TextView
        val recipeImage: ImageView
        val favImage: ImageView

        init {

            recipeName = itemView.findViewById(R.id.recipe_title)
            recipeImage = itemView.findViewById(R.id.main_image)
            favImage = itemView.findViewById(R.id.fav_image)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val menuItemLayoutView = LayoutInflater.from(viewGroup.context).inflate(R.layout.recipe_result_custom_layout, viewGroup, false)

        return ViewHolder(menuItemLayoutView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val menuItemHolder = holder as ViewHolder

        // position comes from RecyclerView and indexes the current listItems, which getItemCount
        // sizes.
        val rowItem = listItems[position]

        menuItemHolder.recipeName.text = rowItem.name

        ImageLoader.glideListImageLoader(context, rowItem.imageUrl, menuItemHolder.recipeImage)

        // The listener is set again on each bind, so a recycled row opens the recipe it now shows
        // rather than the one it showed before.
        holder.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, RecipeDetails::class.java)
                intent.putExtra("ID", rowItem.id)
                context.startActivity(intent)
            }
        })

        // The favourite flag is queried from the database per bind, so the icon reflects changes
        // made elsewhere once the row is rebound.
        val icon = helper.getFavoriteById(rowItem.id)

        // 0 means not a favourite; any other value shows the filled icon.
        if (icon == 0) {
            menuItemHolder.favImage.setImageResource(R.drawable.not_fav)
        } else {
            menuItemHolder.favImage.setImageResource(R.drawable.fav)
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    fun setFilter(newList: ArrayList<ListItem>) {
        // A fresh list is filled with newList's items, so later changes to the caller's list do
        // not change what the adapter shows.
        listItems = ArrayList()
        listItems.addAll(newList)
        notifyDataSetChanged()
    }
}
