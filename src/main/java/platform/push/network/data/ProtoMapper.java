/*
 * Names a message by the full name of its generated class, and turns such a name plus bytes back
 * into a message through that class's Wire adapter.
 */
package platform.push.network.data;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;

import java.io.IOException;

import okio.ByteString;

/**
 * Msg.name 与协议类之间的映射：名字是消息的全名（即生成的类名）
 */
public class ProtoMapper {
    private static final String PACKAGE = "platform.push.protobuf.";

    public static String getProtoName(Message message) {
        return message.getClass().getName();
    }

    public static Message getProtoLite(String name, ByteString content) {
        // Returns null for a name outside the package prefix, missing content, an unknown class, a
        // decode failure or a non-Message result.
        if (name == null || !name.startsWith(PACKAGE) || content == null) {
            return null;
        }
        try {
            Object decoded = ProtoAdapter.get(Class.forName(name)).decode(content);
            return decoded instanceof Message ? (Message) decoded : null;
        } catch (ClassNotFoundException | IOException | RuntimeException e) {
            return null;
        }
    }
}
