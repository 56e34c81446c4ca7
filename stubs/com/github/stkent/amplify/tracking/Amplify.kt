// Stand-in for Amplify (com.github.stkent.amplify.tracking), which no registry here serves: it
// keeps the collectors and cooldowns, records the time of an uncaught crash, and shows the prompt
// once the install, update and crash cooldowns have all passed.
package com.github.stkent.amplify.tracking

import android.app.Application
import android.content.Context
import com.github.stkent.amplify.feedback.IFeedbackCollector
import com.github.stkent.amplify.prompt.DefaultLayoutPromptView
import java.util.concurrent.TimeUnit

class Amplify private constructor(private val application: Application) {
    private val preferences = application.getSharedPreferences("amplify", Context.MODE_PRIVATE)
    private var positiveCollectors: Array<out IFeedbackCollector> = emptyArray()
    private var criticalCollectors: Array<out IFeedbackCollector> = emptyArray()
    private var installTimeCooldownDays = 0
    private var lastUpdateTimeCooldownDays = 0
    private var lastCrashTimeCooldownDays = 0

    init {
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            preferences.edit().putLong(LAST_CRASH_TIME, System.currentTimeMillis()).commit()
            previousHandler?.uncaughtException(thread, error)
        }
    }

    fun setPositiveFeedbackCollectors(vararg collectors: IFeedbackCollector) = apply { positiveCollectors = collectors }

    fun setCriticalFeedbackCollectors(vararg collectors: IFeedbackCollector) = apply { criticalCollectors = collectors }

    fun setInstallTimeCooldownDays(days: Int) = apply { installTimeCooldownDays = days }

    fun setLastUpdateTimeCooldownDays(days: Int) = apply { lastUpdateTimeCooldownDays = days }

    fun setLastCrashTimeCooldownDays(days: Int) = apply { lastCrashTimeCooldownDays = days }

    fun promptIfReady(promptView: DefaultLayoutPromptView) {
        val packageInfo = application.packageManager.getPackageInfo(application.packageName, 0)
        if (passed(packageInfo.firstInstallTime, installTimeCooldownDays)
                && passed(packageInfo.lastUpdateTime, lastUpdateTimeCooldownDays)
                && passed(preferences.getLong(LAST_CRASH_TIME, 0), lastCrashTimeCooldownDays)) {
            promptView.show(positiveCollectors, criticalCollectors)
        }
    }

    private fun passed(since: Long, cooldownDays: Int) =
        System.currentTimeMillis() - since >= TimeUnit.DAYS.toMillis(cooldownDays.toLong())

    companion object {
        private const val LAST_CRASH_TIME = "last_crash_time"
        private var sharedInstance: Amplify? = null

        fun initSharedInstance(application: Application): Amplify {
            sharedInstance = Amplify(application)
            return sharedInstance!!
        }

        fun getSharedInstance(): Amplify = sharedInstance!!
    }
}
