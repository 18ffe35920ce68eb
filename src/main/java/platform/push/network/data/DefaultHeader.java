package platform.push.network.data;

/**
 * 发出的包所用的包头
 */
public class DefaultHeader extends Header {
}
