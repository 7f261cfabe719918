package com.lannolio.spp

import org.junit.Assert._
import org.junit.Test

class SPPNetParserTest {
  val hundred = (1 to 100).map(_.toDouble).toArray

  @Test def layerRoundsGridLengthAndPads() {
    // gridLen 3: 96 values used, the last 4 ignored
    val at32 = SPPNetParser.oneDimByLayer(hundred, 32, "sum")
    assertEquals(32, at32.size)
    assertEquals(94 + 95 + 96, at32.last, 1e-9)
    // gridLen 13: 1, 2, 3, 4 repeated at the end to fill 104
    val at8 = SPPNetParser.oneDimByLayer(hundred, 8, "mean")
    assertEquals(8, at8.size)
    assertEquals(((92 to 100).sum + 10) / 13.0, at8.last, 1e-9)
    // fewer than half of layerSize inputs give nothing
    assertTrue(SPPNetParser.oneDimByLayer(Array(1.0, 2.0, 3.0), 8, "sum").isEmpty)
  }

  @Test def stochasticTakesMostFrequentThenLarger() {
    assertEquals(1.0, SPPNetParser.pooling(Array(5.0, 1.0, 1.0), "stochastic"), 0)
    assertEquals(3.0, SPPNetParser.pooling(Array(1.0, 2.0, 2.0, 3.0, 3.0), "stochastic"), 0)
  }
}
