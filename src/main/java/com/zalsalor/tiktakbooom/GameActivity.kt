/*
 * Overrides only warningCount, so every round draws a single moment in random_times.
 */
package com.zalsalor.tiktakbooom

/**
 * The bomb round: the dynamite round of GameCrazyActivity with exactly one warning, which ends in
 * the explosion.
 */
class GameActivity : GameCrazyActivity() {

    override fun warningCount(): Int {
        return 1
    }
}
