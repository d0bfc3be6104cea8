/*
 * Displays a non-interactive section heading in the list. It is left out of search, ignores clicks
 * and cannot be selected, and it shows its raw string, trimmed of surrounding spaces, in the
 * header layout's text view.
 */
package com.obvaren.gsa.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.obvaren.gsa.R
import com.obvaren.gsa.command.ListItem
import com.obvaren.gsa.view.CheckableLinearLayout

class HeaderItem(context: Context?, rawDbString: String) : ListItem(context, rawDbString) {

  /**
   * ItemFactory passes strings that start with two spaces, so trim strips that marker.
   */
  private val title: String = rawDbString.trim()

  override fun isCategorySpecific(): Boolean = true

  override fun showInSearch(query: String): Boolean = false

  override fun onClick(view: View): Boolean = false

  override fun selectable(): Boolean = false

  override fun inflateLayout(inflater: LayoutInflater, parent: ViewGroup): View {
    return inflater.inflate(R.layout.item_header, parent, false)
  }

  override fun attachToLayout(layout: CheckableLinearLayout) {
    this.layout = layout
    this.layout?.findViewById<TextView>(R.id.headerTextView)?.text = title
  }
}
