/*
 * Shows the recipes on the shopping list in a RecyclerView, each row with name, serving count,
 * ingredients, an image and a remove button. Tapping the row starts RecipeDetails with the recipe
 * id under "ID". The remove button clears the recipe's shop flag in DatabaseHelper, changes its
 * icon, shows a Snackbar and then takes the row out of the adapter's list through deleteItem.
 * setFilter replaces the list as a whole.
 */
package com.zennetec.lowcalorierecipes.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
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

class ShoppingAdapter(listItems: List<ListItem>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listItems: ArrayList<ListItem> = ArrayList()

    private val helper: DatabaseHelper

    init {
        // The list is cast, not copied, so deleteItem's removals also change the list the caller
        // passed in.
        this.listItems = listItems as ArrayList<ListItem>
        helper = DatabaseHelper.getInstance(context)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recipeName: TextView
        val recipeServe: TextView
        val recipeIngredients: TextView
        val recipeImage: ImageView
        val shopButton: FloatingActionButton

        init {

            recipeName = itemView.findViewById(R.id.recipe_title)
            recipeServe = itemView.findViewById(R.id.recipe_serve)
            recipeIngredients = itemView.findViewById(R.id.recipe_ingredients)
            recipeImage = itemView.findViewById(R.id.main_image)
            shopButton = itemView.findViewById(R.id.shop_button)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val menuItemLayoutView = LayoutInflater.from(viewGroup.context).inflate(R.layout.recipe_shopping_custom_layout, viewGroup, false)

        return ViewHolder(menuItemLayoutView)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {

        val menuItemHolder = holder as ViewHolder

        val rowItem = listItems[position]

        menuItemHolder.recipeName.text = rowItem.name
        // Serving text is shown with a prefix, e.g. serve "4" shows as "Serve : 4".
        menuItemHolder.recipeServe.text = "Serve : ${rowItem.serve}"
        menuItemHolder.recipeIngredients.text = rowItem.ingredient

        ImageLoader.glideListImageLoader(context, rowItem.imageUrl, menuItemHolder.recipeImage)

        holder.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, RecipeDetails::class.java)
                intent.putExtra("ID", rowItem.id)
                context.startActivity(intent)
            }
        })

        // The listener captures position from this bind, so it removes the row index the view held
        // when last bound.
        menuItemHolder.shopButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View) {
                // The database is updated before the row leaves the list, so the recipe stays off
                // the shopping list even though the view is about to vanish.
                helper.setShopById(rowItem.id, false)
                menuItemHolder.shopButton.setImageResource(R.drawable.cancel)
                Snackbar.make(v, "Delete from Shopping List", Snackbar.LENGTH_SHORT).show()
                deleteItem(position)
            }
        })
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    private fun deleteItem(position: Int) {
        // Example: with three rows, removing position 1 leaves two, then notifyItemRangeChanged(1,
        // 2) marks the rows from index 1 onward as changed.
        listItems.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position , listItems.size)
        // The full refresh rebinds the visible rows, so each shop button captures its position in
        // the shortened list.
        notifyDataSetChanged()
    }


    fun setFilter(newList: ArrayList<ListItem>) {
        // Copying into a new list keeps later deletes from touching newList.
        listItems = ArrayList()
        listItems.addAll(newList)
        notifyDataSetChanged()
    }
}
