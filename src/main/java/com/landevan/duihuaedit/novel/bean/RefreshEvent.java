package com.landevan.duihuaedit.novel.bean;

/** Posted when a pay panel shows: the reader stops its refreshing. */
public class RefreshEvent {
}
