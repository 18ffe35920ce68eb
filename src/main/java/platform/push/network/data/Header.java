package platform.push.network.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 包头：5 个字节，写成 Msg 不用的 15 号 fixed32 字段，值是 Msg 的长度。
 * 这样整帧仍可按 Msg 解码（包头作为未知字段被跳过）。
 */
public class Header {
    public static final int SIZE = 5;
    /**
     * Field 15, wire type 5 (fixed32): (15 << 3) | 5 = 0x7D.
     */
    static final byte TAG = (15 << 3) | 5;
    public int length;

    public byte[] encode() {
        return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN).put(TAG).putInt(length).array();
    }

    public void decode(DataBuffer buffer) {
        // Gives -1 when fewer than 5 bytes remain or the first byte is not TAG.
        length = buffer.readableBytes() >= SIZE && buffer.readByte() == TAG ? buffer.readInt() : -1;
    }
}
