package com.landevan.duihuaedit.novel.bean;

import java.util.ArrayList;

/** One page of a novel's comments with the novel's cover, name and author; hasMore is 1 while more follow. */
public class CommentsObject {
    public String cover;
    public String name;
    public String author;
    public ArrayList<Comment> list = new ArrayList<>();
    /**
     * Any value but 1 makes CommentPresenter call noLoadMore.
     */
    public int hasMore;
}
