/*
 * Hands out process-wide request numbers from one atomic counter, starting 1, 2, 3, each given
 * once even across threads.
 */
package platform.push.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 请求序列号
 */
public class SequenceNumberMaker {
    private static final SequenceNumberMaker INSTANCE = new SequenceNumberMaker();
    private final AtomicLong last = new AtomicLong();

    public static SequenceNumberMaker getInstance() {
        return INSTANCE;
    }

    public long make() {
        return last.incrementAndGet();
    }
}
