/*
 * Shows the app title in a custom font while an alpha animation runs, then hands over to
 * MainActivity.
 */
package com.zennetec.lowcalorierecipes.activites

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.zennetec.lowcalorierecipes.R

class SplashScreen : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_activity_layout)
        val appTitle = findViewById<TextView>(R.id.app_title)
        val splashImageAnim = AnimationUtils.loadAnimation(this, R.anim.alpha)
        // Loads the font file from the assets folder. Typeface.createFromAsset throws if that file
        // is missing.
        appTitle.typeface= Typeface.createFromAsset(assets,"lighthouse.ttf")
        appTitle.animation = splashImageAnim
        splashImageAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // Calling finish keeps the splash from staying underneath MainActivity, so the back
            // key cannot return to it.
            override fun onAnimationEnd(animation: Animation) {
                val i = Intent(this@SplashScreen, MainActivity::class.java)
                startActivity(i)
                finish()
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
    }
}
