package com.landevan.duihuaedit.novel.bean;

/**
 * A voice line as the chat bubbles show it. type is its status: 4 loading, 5 failed, 6/7 ready
 * (1 loading, 2 failed, 3 sent for the base bubble).
 */
public class ChatMessage {
    public int type;
    /**
     * bean and its user start non-null, so callers can fill their fields directly.
     */
    public Bean bean = new Bean();

    public static class Bean {
        public String audioUrl;
        /** whole seconds */
        public int duration;
        public User user = new User();
    }

    public static class User {
        public String avatarUrl;
        public String name;
    }
}
