package com.lannolio.spp

import scala.collection.mutable.ArrayBuffer

object SPPNetParser {
  def oneDimSPPNet(src: Array[Double]) = {
    val rstBuff = ArrayBuffer[Double]()

    // With enough input, the output is 3 × 63 = 189 values, ordered by pooling type, then by layer
    // size.
    val layerSizes = Array(32, 16, 8, 4, 2, 1)
    // mean pooling over every layer size
    for (i <- 0 to layerSizes.length - 1) {
      rstBuff ++= oneDimByLayer(src, layerSizes(i), "mean")
    }
    // stochastic pooling over every layer size
    for (i <- 0 to layerSizes.length - 1) {
      rstBuff ++= oneDimByLayer(src, layerSizes(i), "stochastic")
    }
    // sum pooling over every layer size
    for (i <- 0 to layerSizes.length - 1) {
      rstBuff ++= oneDimByLayer(src, layerSizes(i), "sum")
    }
    rstBuff
  }

  def oneDimByLayer(src: Array[Double], layerSize: Int, poolingType: String) = {
    val rstBuff = ArrayBuffer[Double]()
    val srcBuff = ArrayBuffer[Double]()
    srcBuff.insertAll(0, src)
    // Rounds to nearest. For example, 100 values at layerSize 32 give gridLen 3, so 96 are used
    // and the last 4 are ignored. At layerSize 8 they give 13, so 4 padded values are needed.
    var gridLen = Math.round(src.length * 1.0 / layerSize).toInt
    // pad by repeating leading values so the grid covers layerSize cells
    if (gridLen > src.length / layerSize) {
      val len = gridLen * layerSize - src.length
      for (i <- 0 to len - 1) {
        srcBuff += srcBuff(i)
      }
    }

    // Yields layerSize pooled values, or none when gridLen rounds to 0, which happens with fewer
    // than half of layerSize inputs.
    val lastIndex = gridLen * layerSize - 1
    val step = gridLen
    var i = 0
    while (i <= lastIndex) {
      val tmpArr = new Array[Double](step)
      for (j <- 0 to step-1) {
        tmpArr(j) = srcBuff(j+i)
      }
      rstBuff += pooling(tmpArr, poolingType)

      i += step
    }
    rstBuff
  }

  def pooling(src: Array[Double], poolingType: String) = {
    // An unrecognised poolingType returns 0.0.
    var poolingRst = 0.0
    if (poolingType.equals("mean")) {
      for (item <- src) {
        poolingRst += item
      }
      poolingRst /= src.length
    } else if (poolingType.equals("stochastic")) {
      // most frequent value, ties broken by the larger value
      val max = src.map((_, 1)).groupBy(_._1).toSeq.map(item => (item._2.length, item._1)).max
      poolingRst = max._2
    } else if (poolingType.equals("sum")) {
      for (item <- src) {
        poolingRst += item
      }
    }
    poolingRst
  }

}
