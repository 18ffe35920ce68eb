/*
 * A pushed message with its id, channel type and payload.
 */
package platform.push.event;

import platform.push.protobuf.im.common.ChannelType;

/**
 * 服务端推送的消息事件
 */
public class MsgEvent<T> {
    public long messageId;
    public ChannelType type;
    public T msg;
}
