package com.lannolio.spp

import com.lannolio.util.FileUtil
import java.nio.file.Files
import org.junit.Assert._
import org.junit.Test
import scala.io.Source

class SPPNetEncodingTest {
  // n rows of 11 columns; column 2 holds k, column 7 a time 5 s apart but for the last row, which
  // goes back to 0, so its gap is capped at one hour and the last record reuses it.
  def flowFile(n: Int) = (0 until n).map { k =>
    val time = if (k == n - 1) 0 else k * 5000
    Seq[Any](0, 0, k, 6, 0, 17, 100, time, 0, 1.5, 0).mkString("\t")
  }.mkString("\n")

  @Test def encodesQualifyingFilesAndAppends() {
    val dir = Files.createTempDirectory("flows").toString + "/"
    val saveFile = Files.createTempDirectory("out").toString + "/enc_withlabel.txt"
    FileUtil.saveString(dir + "h__1__2__3__40.txt", flowFile(40), false)
    FileUtil.saveString(dir + "h__1__2__4__33.txt", flowFile(33), false)
    FileUtil.saveString(dir + "h__1__2__5__20.txt", flowFile(20), false)
    FileUtil.saveString(dir + "h__1__2__6__40.2format", flowFile(40), false)

    SPPNetEncoding.main(Array(dir, "normal", saveFile))
    SPPNetEncoding.main(Array(dir, "botnet", saveFile))

    val lines = Source.fromFile(saveFile).getLines().map(_.split("\t")).toList
    assertEquals(List("normal", "normal", "botnet", "botnet"), lines.map(_(1)))
    for ((name, n) <- List(("h__1__2__3__40.txt", 40), ("h__1__2__4__33.txt", 33))) {
      val items = lines.filter(_(0) == name)
      assertEquals(2, items.size)
      val values = items(0).drop(2).map(_.toDouble)
      assertEquals(1134, values.length)
      // sum pooling at layer size 1 closes each column's 189 values
      assertEquals((0 until n).sum.toDouble, values(188), 1e-9)
      assertEquals(5.0 * (n - 2) + 3600 * 2, values(5 * 189 + 188), 1e-9)
    }
  }
}
