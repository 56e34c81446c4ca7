package com.zennetec.lowcalorierecipes.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.flaviofaria.kenburnsview.KenBurnsView

object ImageLoader {

    /**
     * Loads a recipe's image_url into a grid cell's or a shopping row's picture.
     */
    fun glideListImageLoader(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Loads a recipe's image_url into the details screen's moving picture.
     */
    fun glideDetailsImageLoader(context: Context, url: String, kenBurnsView: KenBurnsView) {
        glideListImageLoader(context, url, kenBurnsView)
    }
}
