package com.obvaren.gsa.command

import android.content.Context
import com.obvaren.gsa.item.HeaderItem

object ItemFactory {
  // Entries wrapped in '@' are links, entries starting with two spaces are headers
  @JvmStatic
  fun create(context: Context?, rawDbString: String): ListItem {
    // Checked before the header rule, so any string starting and ending with '@' is a link. A lone
    // "@" also counts.
    if (rawDbString.startsWith("@") && rawDbString.endsWith("@")) {
      return LinkItem(context, rawDbString)
    } else if (rawDbString.startsWith("  ")) {
      return HeaderItem(context, rawDbString)
    }

    // Anything that isn't a link or a header falls back to a plain command.
    return Command(context, rawDbString)
  }
}
