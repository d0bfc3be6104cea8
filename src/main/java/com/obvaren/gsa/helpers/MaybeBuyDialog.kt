/*
 * Shows a dialog offering the ad removal purchase only when the stored countdown reaches zero.
 * Choosing buy dismisses the dialog and starts the purchase, while cancel does nothing.
 */
@file:JvmName("MaybeBuyDialog")

package com.obvaren.gsa.helpers

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.obvaren.gsa.R
import com.obvaren.gsa.activity.MainActivity

fun show(activity: MainActivity) {
  val count = ShowInPreference(activity).cycle()
  // From a fresh preference, cycle returns 2, 1, 0, 2, …, so the third call shows the dialog and
  // so does every third call after it.
  if (count == 0) {
    AlertDialog.Builder(activity)
      .setTitle(R.string.maybe_buy_title)
      .setMessage(R.string.maybe_buy_message)
      .setPositiveButton(
        R.string.maybe_buy_buy,
        object : DialogInterface.OnClickListener {
          override fun onClick(di: DialogInterface?, i: Int) {
            di!!.dismiss()
            activity.purchaseAdRemoval()
          }
        })
      .setNegativeButton(android.R.string.cancel, NoOpClickListener)
      .show()
  }
}

private object NoOpClickListener : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface?, i: Int) {}
}
