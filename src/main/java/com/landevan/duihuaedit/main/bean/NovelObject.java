package com.landevan.duihuaedit.main.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One novel as the feed, detail, collection and author screens show it. id is the link that opens it,
 * novelId the bare id; counts are text, as the views show them.
 */
public class NovelObject {
    public String id;
    public String novelId;
    public String collectId;
    public String title;
    public String description;
    public Cover cover;
    public String author;
    public String authorId;
    public String authorHead;
    public String readNum;
    public String commentNum;
    public String commentId;
    public int status;
    /**
     * Starts empty rather than null.
     */
    public List<Tag> tags = new ArrayList<>();

    /**
     * The cover URL is reached as cover.image.url, and any level may be absent.
     */
    public static class Cover {
        public CoverImage image;
    }

    public static class CoverImage {
        public String url;
    }

    public static class Tag {
        public String id;
        public String name;
    }
}
