/*
 * Only inflates its layout: a scroll view holding the game_rules text, with no other logic.
 */
package com.zalsalor.tiktakbooom

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class GameRulesActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_rules)
    }
}
