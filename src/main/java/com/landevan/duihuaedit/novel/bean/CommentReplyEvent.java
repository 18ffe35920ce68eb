package com.landevan.duihuaedit.novel.bean;

/** Posted when the reader taps a comment under a chapter: the comment to reply to. */
public class CommentReplyEvent {
    public String commentId;
    public String userId;
    public int position;
    public String name;
}
