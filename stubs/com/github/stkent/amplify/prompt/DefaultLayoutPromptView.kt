// Stand-in for Amplify's default prompt view (com.github.stkent.amplify.prompt), which no registry
// here serves: hidden until Amplify shows it, then a question with two answers.
package com.github.stkent.amplify.prompt

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.github.stkent.amplify.feedback.IFeedbackCollector

class DefaultLayoutPromptView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val positiveButton = Button(context).apply { text = "Yes" }
    private val criticalButton = Button(context).apply { text = "No" }

    init {
        visibility = GONE
        addView(TextView(context).apply { text = "Do you enjoy this app?" })
        addView(positiveButton)
        addView(criticalButton)
    }

    fun show(positive: Array<out IFeedbackCollector>, critical: Array<out IFeedbackCollector>) {
        positiveButton.setOnClickListener { answer(positive) }
        criticalButton.setOnClickListener { answer(critical) }
        visibility = VISIBLE
    }

    /**
     * Unlike Amplify's prompt, which asks a follow-up question before collecting, one tap here
     * hides the view and runs every collector.
     */
    private fun answer(collectors: Array<out IFeedbackCollector>) {
        visibility = GONE
        collectors.forEach { it.collectFeedback(context) }
    }
}
