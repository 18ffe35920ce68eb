package com.landevan.duihuaedit.novel.bean;

import com.landevan.duihuaedit.main.bean.NovelObject;

import java.util.List;

/** A novel's header and one page of its paragraphs (chapters), with the link that adds one. */
public class NovelInfoBean {
    /**
     * None of these has a default, so novel, paragraphs and addChapterUrl may be null.
     */
    public Novel novel;
    public Paragraphs paragraphs;
    public String addChapterUrl;

    public static class Novel extends NovelObject {
        public String numHtml;
        public String editUrl;
    }

    public static class Paragraphs {
        public List<Paragraph> items;
        /**
         * total is text, not a number.
         */
        public String total;
    }

    public static class Paragraph {
        public String chapterId;
        public String content;
        public String dialogNum;
        public String target;
    }
}
