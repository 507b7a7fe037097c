/*
 * Gives the settings activities one open parent class; onSupportNavigateUp returns true after
 * finish(), so the up press counts as handled.
 */
package com.galmenix.fm.modules.settings.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the settings screens: the toolbar's up arrow closes the screen.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
