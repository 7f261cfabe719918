/*
 * Computes per-column z-score parameters from tab-separated numeric files in one directory, then
 * writes standardized copies of those files. Files whose names contain "withlabel" hold two
 * leading label columns followed by dim values; "withoutlabel" files hold only the dim values. The
 * calParam mode pools every matching row into a population mean and standard deviation per column
 * and saves each as a comma-separated line. The doNormalization mode loads those two files into
 * the shared meanPara and sdPara fields, which must be filled before either per-file normalizer
 * runs.
 */
package com.lannolio.preprocessing

import scala.collection.mutable.ArrayBuffer
import scala.io.Source
import com.lannolio.util.FileUtil
import java.io.File

/*
 * Data Preprocessing, Normalization, z-score
 */
object Preprocess_Normalization_ZScore {

  /**
   * Set only by doNormalization. If no parameter line has exactly dim values, this stays empty and
   * indexing it throws.
   */
  var meanPara: Array[Double] = Array[Double]()
  var sdPara: Array[Double] = Array[Double]()

  def main(args: Array[String]) {

    println("java -cp  ctu_db_fetch.jar com.lannolio.preprocessing.Preprocess_Normalization_ZScore /xx/ 1134 calParam|doNormalization")

    // A slash is appended because every file path is built by string concatenation.
    var dir = args(0)
    if (!dir.endsWith("/")) dir += "/"

    println(args(0))
    val dim = args(1).toInt
    val op = args(2)
    if (op == "calParam") {
      calMeanSd(dir, dim)
    } else if (op == "doNormalization") {
      doNormalization(dir, dim)
    } else {
      println("OP wrong")
    }
  }

  def doNormalization(dir: String, dim: Int) {
    // If more than one line holds dim values, the last such line wins, because each match replaces
    // meanPara.
    for (line <- Source.fromFile(dir + "param_mean.txt").getLines()) {
      // Splitting on ", " matches the separator calMeanSd writes.
      val items = line.trim().split(", ")
      if (items.length == dim) {
        var arr = new Array[Double](dim)
        for (i <- 0 until arr.length) {
          arr(i) = items(i).toDouble
        }
        meanPara = arr
      }
    }

    for (line <- Source.fromFile(dir + "param_sd.txt").getLines()) {
      val items = line.trim().split(", ")
      if (items.length == dim) {
        var arr = new Array[Double](dim)
        for (i <- 0 until arr.length) {
          arr(i) = items(i).toDouble
        }
        sdPara = arr
      }
    }

    val dirFile = new File(dir)
    val files = dirFile.listFiles()
    for (file <- files) {
      val filename = file.getName()
      // Any other file in the directory, including the parameter files, is ignored.
      if (filename.contains("withlabel")) {
        doNormalization_withlabel(dir, filename, dim)
      } else if (filename.contains("withoutlabel")) {
        doNormalization_withoutlabel(dir, filename, dim)
      }
    }

  }

  def doNormalization_withlabel(dir: String, filename: String, dim: Int) {
    val srcBuff = new ArrayBuffer[Array[Double]]()
    val labelBuff = new ArrayBuffer[String]()
    val source = Source.fromFile(dir + filename)
    for (line <- source.getLines()) {
      val items = line.trim().split("\t");
      // For dim 3, "a\tb\t1\t2\t3" splits into 5 items, so columns 2 to 4 become values and the
      // first two columns are kept verbatim as the label. Rows of any other width are dropped.
      if (items.length == dim + 2) {
        var arr = new Array[Double](dim)
        for (i <- 0 until arr.length) {
          arr(i) = items(2 + i).toDouble
        }
        srcBuff += arr;
        labelBuff += (items(0) + "\t" + items(1))
      }
    }
    source.close()

    val normBuff = srcBuff.map { item =>
      {
        val newArr = new Array[Double](item.length)
        for (i <- 0 until item.length) {
          // For value 7, mean 5 and sd 2 the result is 1.0. A column with zero spread gives an sd
          // of 0, so its results are infinite or NaN.
          newArr(i) = (item(i) - meanPara(i)) / sdPara(i)
        }
        newArr
      }
    }

    for (i <- 0 until normBuff.length) {
      // The output name strips every ".txt" from the input name, so "x_withlabel.txt" becomes
      // "x_withlabel_norm.txt". Each row goes out in its own saveString call with the flag true,
      // whereas the parameter files are written with false.
      FileUtil.saveString(dir + filename.replace(".txt", "") + "_norm.txt", labelBuff(i) + "\t" + normBuff(i).mkString("\t").trim() + "\r\n", true)
    }
  }

  def doNormalization_withoutlabel(dir: String, filename: String, dim: Int) {
    val srcBuff = new ArrayBuffer[Array[Double]]()
    val source = Source.fromFile(dir + filename)
    for (line <- source.getLines()) {
      val items = line.trim().split("\t");
      // Here the row width must equal dim exactly, because there are no label columns.
      if (items.length == dim) {
        var arr = new Array[Double](dim)
        for (i <- 0 until arr.length) {
          arr(i) = items(i).toDouble
        }
        srcBuff += arr;
      }
    }
    source.close()

    val normBuff = srcBuff.map { item =>
      {
        val newArr = new Array[Double](item.length)
        for (i <- 0 until item.length) {
          newArr(i) = (item(i) - meanPara(i)) / sdPara(i)
        }
        newArr
      }
    }

    for (i <- 0 until normBuff.length) {
      FileUtil.saveString(dir + filename.replace(".txt", "") + "_norm.txt", normBuff(i).mkString("\t").trim() + "\r\n", true)
    }
  }

  /**
   * Rows from both file kinds are pooled, using the same width checks as the normalizers.
   */
  def calMeanSd(dir: String, dim: Int) {
    val srcBuff = new ArrayBuffer[Array[Double]]()
    val dirFile = new File(dir)
    val files = dirFile.listFiles()
    for (file <- files) {
      val filename = file.getName()
      if (filename.contains("withlabel")) {
        val source = Source.fromFile(file.getAbsoluteFile())
        for (line <- source.getLines()) {
          val items = line.trim().split("\t");
          if (items.length == dim + 2) {
            var arr = new Array[Double](dim)
            for (i <- 0 until arr.length) {
              arr(i) = items(i + 2).toDouble
            }
            srcBuff += arr;
          }
        }
        source.close()

      } else if (filename.contains("withoutlabel")) {
        val source = Source.fromFile(file.getAbsoluteFile())
        for (line <- source.getLines()) {
          val items = line.trim().split("\t");
          if (items.length == dim) {
            var arr = new Array[Double](dim)
            for (i <- 0 until arr.length) {
              arr(i) = items(i).toDouble
            }
            srcBuff += arr;
          }
        }
        source.close()
      }

    }

    // reduce throws on an empty buffer, so at least one valid row must exist.
    val mean = srcBuff.reduce((x, y) => {
      val newArr = new Array[Double](dim);
      for (i <- 0 until x.length)
        newArr(i) = x(i) + y(i);
      newArr
    }).map { item => item / srcBuff.size }
    FileUtil.saveString(dir + "param_mean.txt", mean.toBuffer.mkString(", "), false)

    val sd = srcBuff.map { item =>
      val newArr = new Array[Double](dim);
      for (i <- 0 until item.length) {
        newArr(i) = (item(i) - mean(i))
        newArr(i) = newArr(i) * newArr(i)
      }
      newArr
    }.reduce((x, y) => {
      val newArr = new Array[Double](dim);
      for (i <- 0 until x.length)
        newArr(i) = x(i) + y(i);
      newArr
    }).map { item => Math.sqrt(item / srcBuff.size) }
    FileUtil.saveString(dir + "param_sd.txt", sd.toBuffer.mkString(", "), false)

  }

}
