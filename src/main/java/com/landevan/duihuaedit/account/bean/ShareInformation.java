/*
 * Holds a share text; Serializable, so it can be put into an Intent extra or a Bundle.
 */
package com.landevan.duihuaedit.account.bean;

import java.io.Serializable;

public class ShareInformation implements Serializable {
    public String text;
}
