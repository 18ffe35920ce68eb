package com.paiba.app000005.common.utils

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** Lazy view delegates: the view is looked up in the activity's content view on first read. */
object ViewFinder {
    @JvmStatic
    fun <V : View> find(activity: Activity, id: Int): ReadOnlyProperty<Activity, V> = object : ReadOnlyProperty<Activity, V> {
        private var view: V? = null

        // Looks up in the activity given to find, not in thisRef. A found view is kept and reused
        // on later reads.
        override fun getValue(thisRef: Activity, property: KProperty<*>): V =
            view ?: activity.findViewById<V>(id).also { view = it }
    }
}
