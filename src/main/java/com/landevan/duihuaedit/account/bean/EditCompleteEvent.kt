package com.landevan.duihuaedit.account.bean

/** Posted once a chapter is saved on the server. */
class EditCompleteEvent
