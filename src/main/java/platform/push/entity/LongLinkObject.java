/*
 * Reply of the push address request, wrapping its connection data.
 */
package platform.push.entity;

/**
 * 推送地址请求的返回
 */
public class LongLinkObject {
    public LongLinkConnectObject data;
}
