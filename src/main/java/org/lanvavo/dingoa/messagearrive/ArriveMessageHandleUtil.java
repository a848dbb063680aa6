/*
 * Process-wide holder of a message list, created lazily on the first getInstance call.
 */
package org.lanvavo.dingoa.messagearrive;

import io.rong.imlib.model.Message;

import java.util.ArrayList;

/**
 * 当前会话里收到的必达消息（单例）；进入会话时清空。
 */
public class ArriveMessageHandleUtil {
    private static volatile ArriveMessageHandleUtil singleton = null;
    private ArrayList<Message> arriveList = new ArrayList<Message>();

    private ArriveMessageHandleUtil() {
    }

    /**
     * Double-checked locking on a volatile field means only one instance is created even if
     * threads race.
     */
    public static ArriveMessageHandleUtil getInstance() {
        if (singleton == null) {
            synchronized (ArriveMessageHandleUtil.class) {
                if (singleton == null) {
                    singleton = new ArriveMessageHandleUtil();
                }
            }
        }
        return singleton;
    }

    /**
     * Empties the list in place; the list object itself is never replaced.
     */
    public void clearArriveList() {
        arriveList.clear();
    }
}
