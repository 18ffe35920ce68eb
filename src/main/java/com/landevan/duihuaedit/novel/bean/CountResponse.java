package com.landevan.duihuaedit.novel.bean;

/** The server's new like or share count, as text. */
public class CountResponse {
    /**
     * Held as text, like DuiHuaObject's likeCount and shareCount.
     */
    public String count;
}
