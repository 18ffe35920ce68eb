/*
 * Handles server-initiated packets that had no waiting listener. For a NotifyMessageRequest, the
 * inner data is decoded by channel type into a RollNewsMessage or a PushMessage and posted on
 * EventBus as a MsgEvent tagged with the packet's sequence number. A ReConnectRequest makes both
 * the socket manager and the heartbeat manager treat the server as disconnected.
 */
package platform.push.network;

import com.squareup.wire.Message;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okio.ByteString;

import platform.push.event.MsgEvent;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.protobuf.im.common.PushMessage;
import platform.push.protobuf.im.common.RollNewsMessage;
import platform.push.protobuf.im.connect.NotifyMessageRequest;
import platform.push.protobuf.im.connect.ReConnectRequest;
import platform.push.util.Logger;

/**
 * 数据包事件分发器
 */
public class PacketDispatcher {
    private static Logger logger = Logger.getLogger(PacketDispatcher.class);

    /**
     * @param seqno 包序号
     * @param packet 数据
     */
    public static void packetDispatch(long seqno, Message packet) {
        // Dereferences pm.msg without a check, so it assumes every notification carries a message.
        if (packet instanceof NotifyMessageRequest) {
            NotifyMessageRequest pm = (NotifyMessageRequest) packet;
            ChannelType channel_type = pm.msg.channel_type;
            logger.d("package#packetDispatch %s", channel_type);

            // A notification without a channel type is dropped.
            if (channel_type == null) {
                return;
            }

            switch (channel_type){
                case ROLL_NEWS:
                    ByteString data = pm.msg.data;
                    RollNewsMessage rollNewsMessage = null;
                    try {
                        // If decoding fails, the event is still posted, with msg left null.
                        rollNewsMessage = RollNewsMessage.ADAPTER.decode(data);
                    } catch (IOException e) {
                        logger.e("packetDispatch# parse RollNewsMessage failed");
                    }
                    MsgEvent<RollNewsMessage> rollmsg = new MsgEvent<>();
                    rollmsg.messageId = seqno;
                    rollmsg.type = channel_type;
                    rollmsg.msg = rollNewsMessage;
                    EventBus.getDefault().post(rollmsg);
                    break;
                // Silent and normal pushes share one decode path; only the type field on the
                // posted event tells them apart.
                case SILENT_PUSH:
                case PUSH:
                    data = pm.msg.data;
                    PushMessage pushMessage = null;
                    try {
                        pushMessage = PushMessage.ADAPTER.decode(data);
                    } catch (IOException e) {
                        logger.e("packetDispatch# parse PushMessage failed");
                    }
                    MsgEvent<PushMessage> pushmsg = new MsgEvent<>();
                    pushmsg.messageId = seqno;
                    pushmsg.type = channel_type;
                    pushmsg.msg = pushMessage;
                    EventBus.getDefault().post(pushmsg);
                    break;
                // Other channel types are logged and not posted.
                default:
                    logger.e("packetDispatch# get wrong channel type:%d", channel_type.getValue());
                    break;
            }

        }else if(packet instanceof ReConnectRequest){
            // The socket side goes first, posting MSG_SERVER_DISCONNECTED, and then the heartbeat
            // manager is told.
            IMSocketManager.instance().onMsgServerDisconn();
            IMHeartBeatManager.instance().onMsgServerDisconn();
        }
    }
}
