/*
 * Declares an empty Handler subclass that adds no message handling.
 */
package com.landevan.duihuaedit.novel

import android.os.Handler

class SoftKeyboardHandler :Handler() {
}
