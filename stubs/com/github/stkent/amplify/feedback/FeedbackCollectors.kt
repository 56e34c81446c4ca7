// Stand-in for Amplify's feedback collectors (com.github.stkent.amplify.feedback), which no registry
// here serves: each answer of the prompt opens the store page or an e-mail.
package com.github.stkent.amplify.feedback

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

interface IFeedbackCollector {
    fun collectFeedback(context: Context)
}

class GooglePlayStoreFeedbackCollector : IFeedbackCollector {
    override fun collectFeedback(context: Context) {
        val id = context.packageName
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
        }
    }
}

class DefaultEmailFeedbackCollector(private val emailAddress: String) : IFeedbackCollector {
    override fun collectFeedback(context: Context) {
        context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$emailAddress")))
    }
}
