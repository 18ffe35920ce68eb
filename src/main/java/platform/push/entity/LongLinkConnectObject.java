/*
 * Message server address and connection credentials from the address reply.
 */
package platform.push.entity;

/**
 * 消息长连接地址和登录凭证
 */
public class LongLinkConnectObject {
    public String ip;
    public int port;
    public String conn_id;
    public String token;
}
