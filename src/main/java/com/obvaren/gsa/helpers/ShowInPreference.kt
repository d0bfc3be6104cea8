package com.obvaren.gsa.helpers

import android.preference.PreferenceManager
import com.obvaren.gsa.activity.MainActivity

class ShowInPreference(private val activity: MainActivity) {

  private val key = "show_in"
  private val defaultValue = 2

  // Returns the stored counter and counts it down, starting over at the default after zero
  fun cycle(): Int {
    val current = PreferenceManager.getDefaultSharedPreferences(activity)
      .getInt(key, defaultValue)
    // Counts 2, 1, 0 and then back to 2, so cycle() returns 0 on every third call.
    val next = if (current == 0) defaultValue else current - 1
    saveValue(next)
    return current
  }

  fun saveValue(current: Int) {
    PreferenceManager.getDefaultSharedPreferences(activity)
        .edit().putInt(key, current).apply()
  }

}
