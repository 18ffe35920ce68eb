/*
 * Builds a full-screen ViewPager in code on a black background, with one Sketch image view per
 * URL. Each view is created when its page comes into play and removed when the pager drops it.
 */
package com.landevan.duihuaedit.common.widget.photoviewpager

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import me.panpf.sketch.SketchImageView

/** Pages through PhotoViewPagerManager's pictures from extra bitmaps_index; a tap closes it. */
class SZPhotoViewPagerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Copies the shared list, so clearing or refilling the manager later does not change the
        // pages already shown here.
        val urls = ArrayList(PhotoViewPagerManager.getInstance().imageList)
        val pager = ViewPager(this)
        pager.setBackgroundColor(0xff000000.toInt())
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = urls.size

            // Each page's key object is its own view, which is what instantiateItem returns.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val image = SketchImageView(this@SZPhotoViewPagerActivity)
                image.displayImage(urls[position])
                image.setOnClickListener { finish() }
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                return image
            }

            // Removes the page's view from the container when the pager releases that page.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }
        }
        // Set after the adapter, so the index is checked against the real page count; a missing
        // extra opens the first picture.
        pager.currentItem = intent.getIntExtra("bitmaps_index", 0)
        setContentView(pager)
    }
}
