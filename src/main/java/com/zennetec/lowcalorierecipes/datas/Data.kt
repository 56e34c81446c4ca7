/*
 * Builds the recipe list from a JSON file bundled in the app's assets. allData asks getRecipeItems
 * for the "low_calorie_recipes" array; that method loads the whole file as text through
 * loadJsonFromAssets and turns each array element into a ListItem from eight string fields. Errors
 * are printed and not thrown, so callers get whatever items were parsed before a failure.
 */
package com.zennetec.lowcalorierecipes.datas

import android.content.Context
import com.zennetec.lowcalorierecipes.models.ListItem
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset

object Data {

    fun allData(context: Context): ArrayList<ListItem> {
        val data = ArrayList<ListItem>()
        data.addAll(getRecipeItems(context,"low_calorie_recipes"))
        return data
    }

    private fun getRecipeItems(context: Context, arrayName: String): ArrayList<ListItem> {

        val dataList = ArrayList<ListItem>()

        try {
            val jsonString = loadJsonFromAssets(context)
            val jsonArray = JSONObject(jsonString).getJSONArray(arrayName)
            // A missing key or non-object element makes a getter throw JSONException, which ends
            // the loop; items added before it are still returned.
            for (i in 0 until jsonArray.length()) {
                val jObject = jsonArray.getJSONObject(i)
                val name = jObject.getString("name")
                val type = jObject.getString("type")
                val time = jObject.getString("time")
                val serve = jObject.getString("serve")
                val nutrition = jObject.getString("nutrition")
                val ingredients = jObject.getString("ingredients")
                val instructions = jObject.getString("instructions")
                val imageUrl = jObject.getString("image_url")

                // imageUrl is read last but passed third, to match the order ListItem's
                // constructor takes.
                val listItem = ListItem(name,  type, imageUrl, time, serve, nutrition, ingredients, instructions)
                dataList.add(listItem)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return dataList
    }

    private fun loadJsonFromAssets(context: Context): String? {
        val json: String?
        try {
            val inputStream = context.assets.open("low_calorie_recipes.json")
            // available() is taken as the file's length, and one read call fills a buffer of that
            // size.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val charset = Charset.forName("UTF-8")
            json = String(buffer, charset)
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure while opening or reading the asset returns null instead of text.
            return null
        }

        return json
    }
}
