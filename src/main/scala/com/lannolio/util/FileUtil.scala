/*
 * Writes a string to a path, replacing or appending, and always closes the writer.
 */
package com.lannolio.util

import java.io.FileWriter

object FileUtil {
  def saveString(path: String, content: String, append: Boolean) {
    val writer = new FileWriter(path, append)
    try {
      writer.write(content)
    } finally {
      writer.close()
    }
  }
}
