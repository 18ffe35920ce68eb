package com.landevan.duihuaedit.novel.bean;

/** One comment of a novel; replyName is set when it answers another user's comment. */
public class Comment {
    public String commentId;
    public String userId;
    public String name;
    public String avatar;
    /**
     * Null or empty means no reply; CommentAdapter then shows no prefix.
     */
    public String replyName;
    public String content;
    public String time;
    public int liked;
    public int likeCount;
}
