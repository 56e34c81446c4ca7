/*
 * Sets up the shared Amplify rating prompt once per process, before MainActivity asks it to show.
 */
package com.zennetec.lowcalorierecipes.activites

import android.app.Application

import com.github.stkent.amplify.feedback.DefaultEmailFeedbackCollector
import com.github.stkent.amplify.feedback.GooglePlayStoreFeedbackCollector
import com.github.stkent.amplify.tracking.Amplify

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        // Positive feedback goes to the Play Store and critical feedback goes by email. Prompts
        // wait 1, 2 and 3 days after install, update and crash.
        Amplify.initSharedInstance(this)
                .setPositiveFeedbackCollectors(GooglePlayStoreFeedbackCollector())
                .setCriticalFeedbackCollectors(DefaultEmailFeedbackCollector("feedback@lowcalorie.example"))
                .setInstallTimeCooldownDays(1)
                .setLastUpdateTimeCooldownDays(2)
                .setLastCrashTimeCooldownDays(3)
    }
}
