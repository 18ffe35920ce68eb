package com.landevan.duihuaedit.novel.bean;

/** A campaign a novel may join when it is published. */
public class ActItem {
    public String id;
    public String name;
}
