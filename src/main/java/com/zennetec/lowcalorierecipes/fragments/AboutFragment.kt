/*
 * Inflates the about layout and fills its version label before returning the view.
 */
package com.zennetec.lowcalorierecipes.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zennetec.lowcalorierecipes.R

class AboutFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view: View = inflater.inflate(R.layout.about_us_layout, container, false)
        val appVersion: TextView = view.findViewById(R.id.app_version)
        // Fixed literal, not read from the installed package, so it must be edited by hand when
        // the version changes.
        val versionName = "Version : 2.0"
        appVersion.text = versionName
        return view
    }
}
