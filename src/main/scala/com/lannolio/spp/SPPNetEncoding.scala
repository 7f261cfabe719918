/*
 * Turns each qualifying tab-separated record file in a directory into one feature row and appends
 * that row to a save file. For each file, main filters by name and calls doSPPNet_netflow. That
 * method parses six numeric columns and replaces the seventh field with gaps between consecutive
 * rows. It then passes each column through SPPNetParser.oneDimSPPNet and joins the results after
 * the filename and label.
 */
package com.lannolio.spp

import com.lannolio.util.FileUtil

import java.io.File
import scala.collection.mutable.ArrayBuffer
import scala.io.Source

object SPPNetEncoding {
  def main(args: Array[String]) {
    val dir = args(0)
    val label = args(1)
    val saveFile = args(2)
    var index = 0
    // Names must split into at least five "__" parts, and the fifth part, minus ".txt", must parse
    // as an integer of at least 32.
    for (item <- new File(dir).list() if !item.contains(".2format") && item.split("__")(4).replace(".txt", "").toInt >= 32) {
      index += 1
      println(index)
      if (index >= 0)
        doSPPNet_netflow(dir, item, label, saveFile)
    }

  }

  def doSPPNet_netflow(dir: String, filename: String, label: String, saveFile: String) {
    val origBuff = new ArrayBuffer[(Int, Int, Int, Long, Double, Long)]()
    val source = Source.fromFile(dir + filename)
    // Only lines with exactly 11 fields are kept, and a line whose numbers fail to parse is
    // printed and skipped.
    source.getLines().foreach(line => {
      val items = line.trim().split("\t")
      if (items.length == 11) {
        try {
          origBuff.append((items(2).toInt, items(3).toInt, items(5).toInt, items(6).toLong, items(9).toDouble, items(7).toLong))
        } catch {
          case e: Exception => println(e.toString())
        }
      }
    })
    source.close()

    val rstBuff = new ArrayBuffer[(Int, Int, Int, Long, Double, Double)]()

    for (i <- 0 to origBuff.size - 2) {
      // Field 7 gaps between neighbours become seconds: 1000 then 3500 gives 2.5. A negative gap
      // is also set to the one-hour value.
      var interval = origBuff(i + 1)._6 - origBuff(i)._6
      if (interval > 3600000 || interval < 0) { // cap at one hour
        interval = 3600000
      }
      rstBuff.append((origBuff(i)._1, origBuff(i)._2, origBuff(i)._3, origBuff(i)._4, origBuff(i)._5, interval * 1.0 / 1000))
    }
    // The last row has no successor, so it reuses the previous gap; at least two parsed rows are
    // required.
    rstBuff.append((origBuff(origBuff.size - 1)._1, origBuff(origBuff.size - 1)._2, origBuff(origBuff.size - 1)._3, origBuff(origBuff.size - 1)._4, origBuff(origBuff.size - 1)._5, rstBuff(origBuff.size - 2)._6))

    var result = filename + "\t" + label
    result += "\t" + SPPNetParser.oneDimSPPNet(rstBuff.map(_._1 + 0.0).toArray).mkString("\t").trim()
    result += "\t" + SPPNetParser.oneDimSPPNet(rstBuff.map(_._2 + 0.0).toArray).mkString("\t").trim()
    result += "\t" + SPPNetParser.oneDimSPPNet(rstBuff.map(_._3 + 0.0).toArray).mkString("\t").trim()
    result += "\t" + SPPNetParser.oneDimSPPNet(rstBuff.map(_._4 + 0.0).toArray).mkString("\t").trim()
    result += "\t" + SPPNetParser.oneDimSPPNet(rstBuff.map(_._5 + 0.0).toArray).mkString("\t").trim()
    result += "\t" + SPPNetParser.oneDimSPPNet(rstBuff.map(_._6 + 0.0).toArray).mkString("\t").trim()
    result += "\r\n"

    FileUtil.saveString(saveFile, result, true)
  }
}
