package com.landevan.duihuaedit.personal.bean;

import com.landevan.duihuaedit.main.bean.NovelObject;

import java.util.ArrayList;

/** An author's page: the author, then the works; lastId of the last work asks for the next ones. */
public class OtherPersonObject {
    /**
     * Body and its list start filled, so the adapter can read them before any works arrive.
     */
    public Body body = new Body();

    public static class Body {
        public String name;
        public String avatar;
        public ArrayList<Item> list = new ArrayList<>();
    }

    public static class Item extends NovelObject {
        public String lastId;
    }
}
