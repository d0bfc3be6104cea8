/*
 * Stores the chosen day or night display mode in default shared preferences and maps it to the app
 * theme and to a dialog theme. showDisplayModeDialog lists both modes with the current one
 * checked. Picking one saves it, dismisses the dialog and recreates the activity, so the activity
 * rebuilds with the theme from getThemeResId.
 */
package com.obvaren.gsa.helpers

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.obvaren.gsa.R

object ThemeManager {
  private const val displayModeKey = "display mode"

  fun setMode(context: Context, mode: DisplayMode) {
    // commit writes synchronously, unlike apply.
    getPrefs(context).edit().putInt(displayModeKey, mode.value).commit()
  }

  /**
   * A missing value reads as -1, and fromValue treats that as night mode, so the dark theme is the
   * default.
   */
  fun getMode(context: Context) = DisplayMode.fromValue(
      getPrefs(context).getInt(displayModeKey, -1)
  )

  fun getThemeResId(context: Context) = when (getMode(context)) {
    DisplayMode.DayMode -> R.style.AppTheme
    else -> R.style.AppTheme_Dark
  }

  private fun getPrefs(context: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

  fun showDisplayModeDialog(activity: AppCompatActivity) {
    val dialogTheme = when (getMode(activity)) {
      DisplayMode.NightMode -> R.style.Theme_AppCompat_Dialog
      else -> R.style.Theme_AppCompat_Light_Dialog
    }
    val builder = AlertDialog.Builder(activity, dialogTheme)

    val options = listOf(DisplayMode.DayMode, DisplayMode.NightMode)
    val mode = getMode(activity)
    val textOptions = options.map { activity.getString(it.titleRes) }

    builder.setTitle(R.string.display_options)

    // The checked index is mode.value, which matches the list positions: DayMode is 0 and
    // NightMode is 1.
    builder.setSingleChoiceItems(
        textOptions.toTypedArray(),
        mode.value,
        ThemeSelectListener(activity, options)
    )

    builder.show()
  }

  private class ThemeSelectListener(
      private val activity: AppCompatActivity,
      private val list: List<DisplayMode>
  ) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
      setMode(activity, list[i])
      dialogInterface.dismiss()
      activity.recreate()
    }
  }

  sealed class DisplayMode(val value: Int, @Transient val titleRes: Int, private val index: Int) {
    object DayMode : DisplayMode(0, R.string.display_mode_day, 1)
    object NightMode : DisplayMode(1, R.string.display_mode_night, 2)

    companion object {
      fun fromValue(value: Int) = if (value == 0) {
        DayMode
      } else {
        NightMode
      }
    }
  }
}
