/*
 * Signs request parameters: entries sorted by key are joined as key=value pairs with '&', and the
 * UTF-8 text is hashed with MD5 into 32 lowercase hex digits.
 */
package platform.push.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 参数签名：按键排序的 key=value&... 的 MD5
 */
public class DigestUtil {

    public static String calculateSign(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap sorts the keys, so {b=2, a=1} becomes a=1&b=2; a null key throws, and a null
        // value is written as null.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
