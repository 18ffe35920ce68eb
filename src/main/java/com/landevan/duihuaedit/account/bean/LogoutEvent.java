package com.landevan.duihuaedit.account.bean;

/** Posted when the user signs out. */
public class LogoutEvent {
}
