/*
 * Wraps a single ShareInformation value in a public field.
 */
package com.landevan.duihuaedit.novel.bean;

import com.landevan.duihuaedit.account.bean.ShareInformation;

public class PublishResult {
    public ShareInformation shareInformation;
}
