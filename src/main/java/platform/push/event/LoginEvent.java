/*
 * Event raised once the long-link login has succeeded.
 */
package platform.push.event;

/**
 * 长连接登录事件
 */
public enum LoginEvent {
    LOGIN_OK
}
