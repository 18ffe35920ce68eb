/*
 * Reads little-endian bytes and ints from a packet without moving the caller's buffer.
 */
package platform.push.network.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 读包用的缓冲区（小端）
 */
public class DataBuffer {
    private final ByteBuffer buffer;

    public DataBuffer(ByteBuffer buffer) {
        // duplicate() keeps this position and byte order separate from the caller's; bytes 01 00
        // 00 00 read back as 1.
        this.buffer = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
    }

    public byte readByte() {
        return buffer.get();
    }

    public int readInt() {
        return buffer.getInt();
    }

    public int readableBytes() {
        return buffer.remaining();
    }
}
