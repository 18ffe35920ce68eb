package com.landevan.duihuaedit.account.bean

/** Posted on EventBus once the user has signed in. */
class LoginEvent
