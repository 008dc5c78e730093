/*
 * Screen opened by MainActivity when its remote config value is non-empty; its one button's clicks
 * go to ClickHandler, built with this activity.
 */
package com.pelridex.duoplay

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.tasks2.ClickHandler
import com.google.android.material.button.MaterialButton

class MovedActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moved)
        findViewById<MaterialButton>(R.id.action_move).setOnClickListener(ClickHandler(this))
    }
}
