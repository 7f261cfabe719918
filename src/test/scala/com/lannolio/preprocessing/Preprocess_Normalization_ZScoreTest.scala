/*
 * Runs the z-score normalization entry point on temporary files. calParam must write per-column
 * means and standard deviations that the following doNormalization run applies to rewrite both
 * inputs, so the two calls must keep this order.
 */
package com.lannolio.preprocessing

import com.lannolio.util.FileUtil
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import org.junit.Assert._
import org.junit.Test
import scala.io.Source

class Preprocess_Normalization_ZScoreTest {
  def read(path: String) = Source.fromFile(path).getLines().toList

  def assertRow(expected: Seq[Double], actual: Seq[String]) {
    assertEquals(expected.size, actual.size)
    for ((e, a) <- expected.zip(actual)) assertEquals(e, a.toDouble, 1e-9)
  }

  @Test def calParamThenDoNormalization() {
    val dir = Files.createTempDirectory("norm").toString
    // r4 carries one feature instead of two, and the expected statistics and output treat it as
    // skipped.
    FileUtil.saveString(dir + "/x_withlabel.txt", "r1\tnormal\t1\t10\nr2\tbotnet\t3\t30\nr3\tnormal\t5\t20\nr4\tnormal\t9\n", false)
    FileUtil.saveString(dir + "/y_withoutlabel.txt", "7\t40\n", false)

    Preprocess_Normalization_ZScore.main(Array(dir, "2", "calParam"))
    // Both files feed the statistics: column one is 1, 3, 5, 7, giving mean 4 and squared
    // deviations 20 over 4, so sd sqrt 5; column two gives mean 25 and 500 over 4.
    val mean = Seq(4.0, 25.0)
    val sd = Seq(Math.sqrt(5), Math.sqrt(125))
    assertRow(mean, read(dir + "/param_mean.txt").head.split(", "))
    assertRow(sd, read(dir + "/param_sd.txt").head.split(", "))

    Preprocess_Normalization_ZScore.main(Array(dir, "2", "doNormalization"))
    def z(x: Double, y: Double) = Seq((x - mean(0)) / sd(0), (y - mean(1)) / sd(1))
    val x = read(dir + "/x_withlabel_norm.txt").map(_.split("\t"))
    assertEquals(List("r1\tnormal", "r2\tbotnet", "r3\tnormal"), x.map(_.take(2).mkString("\t")))
    for ((row, (a, b)) <- x.zip(List((1.0, 10.0), (3.0, 30.0), (5.0, 20.0)))) assertRow(z(a, b), row.drop(2))
    val y = read(dir + "/y_withoutlabel_norm.txt")
    assertEquals(1, y.size)
    assertRow(z(7, 40), y.head.split("\t"))
  }

  @Test def unknownOpIsRefused() {
    val out = new ByteArrayOutputStream()
    // The test expects the run to finish without error for this nonexistent directory and checks
    // only the printed refusal.
    Console.withOut(out) { Preprocess_Normalization_ZScore.main(Array("/nowhere", "2", "other")) }
    assertTrue(out.toString.contains("OP wrong"))
  }
}
