/*
 * Opens the app on the run page, which ZyRunFragment.create() supplies.
 */
package com.whjby.ynt

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zm.sport_zy.fragment.ZyRunFragment

/**
 * Shows the run page in android.R.id.content; routed fragments go into the same container.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With saved state the fragment manager restores the page itself, so adding it again would
        // stack two.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, ZyRunFragment.create()).commit()
        }
    }
}
