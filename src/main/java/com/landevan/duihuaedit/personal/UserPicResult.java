/*
 * Parsed image-upload answer; its image becomes both cover sizes of a line.
 */
package com.landevan.duihuaedit.personal;

import com.landevan.duihuaedit.novel.bean.DuiHuaObject;

public class UserPicResult {
    public DuiHuaObject.Image image;
}
