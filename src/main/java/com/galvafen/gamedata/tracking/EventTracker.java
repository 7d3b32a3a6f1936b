/*
 * Static entry points that forward tracking calls to the shared TagQueue. track and trackWithFlag
 * both start a new category with the given code; track always passes false as the show flag.
 * trackWithDescription queues a sub-event under whichever category was started last.
 */
package com.galvafen.gamedata.tracking;

/**
 * 打点数据入口类
 */
public class EventTracker {

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;

    }

    private static EventTracker instance;

    private EventTracker() {
    }

    /**
     * 批量统计打点数据
     */
    public static void track(int code) {
        TagQueue.getInstance().addCategory(code, false);
    }

    /**
     * 单个打点事件入队
     */
    public static void trackWithDescription(int code, String comment) {
        TagQueue.getInstance().addEvent(code, comment);
    }

    /**
     * 批量统计打点数据，显示什么值
     */
    public static void trackWithFlag(int code, boolean isShow) {
        TagQueue.getInstance().addCategory(code, isShow);
    }
}
