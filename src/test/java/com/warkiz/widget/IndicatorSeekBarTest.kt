package com.warkiz.widget

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bar stops on the ticks from min to max and reports the tick's value as text. */
@RunWith(RobolectricTestRunner::class)
class IndicatorSeekBarTest {

    @Test
    fun reportsTheValueOfTheTickUnderTheThumb() {
        val seen = mutableListOf<String>()
        val bar = IndicatorSeekBar(RuntimeEnvironment.getApplication())
        bar.setTickCount(5)
        bar.setMin(1f)
        bar.setMax(5f)
        bar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                seen += seekParams.tickText
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar) {}

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar) {}
        })

        assertEquals(4, bar.max)
        bar.progress = 2
        bar.progress = 4
        bar.progress = 0

        assertEquals(listOf("3", "5", "1"), seen)
    }
}
