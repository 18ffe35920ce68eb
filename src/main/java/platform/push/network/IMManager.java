/*
 * Base for push managers: a start hook and a reset.
 */
package platform.push.network;

/**
 * 推送各管理器的基类
 */
public abstract class IMManager {

    public abstract void doOnStart();

    public abstract void reset();
}
