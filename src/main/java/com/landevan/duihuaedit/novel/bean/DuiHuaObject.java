/*
 * Plain data holder. The nested types form a tree from the chapter through Content and Message
 * down to Cover, Image and Audio. Every nested object starts as an empty instance except
 * firstChargeInfo, so on a freshly constructed object chained reads such as message.audio.url need
 * no null checks.
 */
package com.landevan.duihuaedit.novel.bean;

import java.util.ArrayList;

/**
 * A chapter as a dialogue: its roles, its lines and, for the reader, the chapter's price, counts and
 * end-of-chapter links.
 */
public class DuiHuaObject {
    public ArrayList<Role> roles = new ArrayList<>();
    public ArrayList<Content> contents = new ArrayList<>();
    public String novelName;
    public String chapterName;

    /**
     * Reader fields from here on; the counts and pay values are kept as strings, not numbers.
     */
    public int continueRead;
    public String continueUrl;
    public int collected;
    public int liked;
    public String likeCount;
    public String shareCount;
    public String collectCount;
    public ShareInfo shareInfo = new ShareInfo();
    public int hasNext;
    public String nextNovelName;
    public String nextChapterName;
    public CommentsInfo commentsInfo = new CommentsInfo();
    public FirstChargeInfo firstChargeInfo;
    public String chapterPrice;
    public String firstChargeDesc;
    public String balance;
    public String couponCount;
    public String isDiscount;
    public String discountRate;
    public String vipPrice;
    public String needCharge;
    public String needConsume;
    public String loggedIn;

    public static class Role {
        /**
         * RoleAdapter treats -1 (RoleType.NEWROLE) and 0 (RoleType.NONEROLE) as its fixed entries,
         * not as created roles.
         */
        public long id;
        public String name;
        public String avatar;
        /**
         * RoleAdapter shows the role as selected only when this is 1.
         */
        public int selected;
    }

    /** type: 1 text, 2 image, 3 voice, 101 aside text, 102 aside image, -1 the reader's end panel. */
    public static class Content {
        public int type;
        public Message message = new Message();
    }

    public static class Message {
        public long roleId;
        public String text;
        public Cover cover = new Cover();
        public Audio audio = new Audio();
    }

    public static class Cover {
        /**
         * thumb and original are separate Image objects, each with its own url and size.
         */
        public Image thumb = new Image();
        public Image original = new Image();
    }

    public static class Image {
        public String url;
        public int width;
        public int height;
    }

    /** length in whole seconds; status as ChatMessage.type (4 loading, 5 failed, 6/7 ready). */
    public static class Audio {
        public String url;
        public int length;
        public int status;
    }

    public static class ShareInfo {
        public String title;
        public String content;
        public String url;
        public String image;
    }

    public static class CommentsInfo {
        public String url;
    }

    public static class FirstChargeInfo {
        public String schema;
        public String pic;
    }
}
