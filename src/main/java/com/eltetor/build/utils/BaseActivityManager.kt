/*
 * Keeps one process-wide stack of activities in the eager singleton instance. Callers push with
 * addActivity and drop with removeActivity, and finishAllActivity ends them all.
 */
package com.eltetor.build.utils

import android.app.Activity
import java.util.Stack

class BaseActivityManager private constructor() {

    private val activityStack = Stack<Activity>()

    companion object {
        private val instance = BaseActivityManager()

        fun getInstance(): BaseActivityManager {
            return instance
        }
    }

    fun getActivityStack(): Stack<Activity> {
        return activityStack
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun finishAllActivity() {
        // Walks a copy, so removals made while finishing leave the list being iterated unchanged.
        activityStack.toList().forEach { it.finish() }
        activityStack.clear()
    }
}
