package com.paiba.app000005.common.utils

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewFinderKtTest {
    class Screen : Activity() {
        val name: TextView by ViewFinder.find(this, 7)
        lateinit var shown: TextView

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            shown = TextView(this).apply { id = 7 }
            setContentView(shown)
        }
    }

    @Test
    fun propertyFindsItsViewOnceTheContentIsSet() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertSame(screen.shown, screen.name)
    }
}
