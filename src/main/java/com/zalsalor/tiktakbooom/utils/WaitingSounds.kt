package com.zalsalor.tiktakbooom.utils

import com.zalsalor.tiktakbooom.R

enum class WaitingSounds(val value: Int) {
    SPARKS(R.raw.sparks), CLOCK_1(R.raw.tick_tock), CLOCK_2(R.raw.ticking_clock);

    // Sample id in the looping pool, matching its load order
    fun toSampleId(): Int {
        // Covers every constant. The fallback id 2 is tick_tock.
        return when(value) {
            R.raw.sparks -> 1
            R.raw.tick_tock -> 2
            R.raw.ticking_clock -> 3
            else -> 2
        }
    }
}
