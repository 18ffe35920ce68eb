/*
 * Plain holders of view references for the reader's panels, with no logic of their own. Every
 * field is lateinit, so each must be assigned before it is first read, or Kotlin throws
 * UninitializedPropertyAccessException. Being internal, they are visible only inside this module.
 */
package com.landevan.duihuaedit.novel.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

/** End-of-chapter panel: counts, recommendations, comments and the next chapter. */
internal class ReadOverHolder {
    lateinit var collectIcon: ImageView
    lateinit var collectCount: TextView
    lateinit var likeIcon: ImageView
    lateinit var likeCount: TextView
    lateinit var shareIcon: ImageView
    lateinit var shareCount: TextView
    lateinit var likeLayout: View
    /**
     * Three recommendation slots follow, each a layout with cover, name and author views; the
     * matching serial views come after them.
     */
    lateinit var novel1Layout: View
    lateinit var novel1Cover: ImageView
    lateinit var novel1Name: TextView
    lateinit var novel1Author: TextView
    lateinit var novel2Layout: View
    lateinit var novel2Cover: ImageView
    lateinit var novel2Name: TextView
    lateinit var novel2Author: TextView
    lateinit var novel3Layout: View
    lateinit var novel3Cover: ImageView
    lateinit var novel3Name: TextView
    lateinit var novel3Author: TextView
    lateinit var novel1Serial: TextView
    lateinit var novel2Serial: TextView
    lateinit var novel3Serial: TextView
    lateinit var commentsContainer: ViewGroup
    lateinit var moreComment: View
    lateinit var secondText: TextView
    lateinit var continueLayout: View
    lateinit var novelName: TextView
    lateinit var chapterName: TextView
    lateinit var continueText: View
    lateinit var statusText: TextView
}

/**
 * Login panel views: a price text, a login button and the first-charge text and image.
 */
internal class ReadLoginHolder {
    lateinit var priceText: TextView
    lateinit var loginButton: View
    lateinit var firstChargeText: TextView
    lateinit var firstChargeImage: ImageView
}

/**
 * Unlike the reminder holder, this one has a level text and a charge button instead of a confirm
 * button and check box.
 */
internal class ReadShowChargeHolder {
    lateinit var balanceText: TextView
    lateinit var priceText: TextView
    lateinit var levelText: TextView
    lateinit var discountText: TextView
    lateinit var vipButton: View
    lateinit var chargeButton: View
    lateinit var firstChargeText: TextView
    lateinit var firstChargeImage: ImageView
}

/**
 * Has the same balance, price, discount, VIP and first-charge views as the charge holder, plus a
 * confirm button and a CheckBox.
 */
internal class ReadShowConsumptionRemindHolder {
    lateinit var balanceText: TextView
    lateinit var priceText: TextView
    lateinit var discountText: TextView
    lateinit var vipButton: View
    lateinit var confirmButton: View
    lateinit var checkBox: CheckBox
    lateinit var firstChargeText: TextView
    lateinit var firstChargeImage: ImageView
}
