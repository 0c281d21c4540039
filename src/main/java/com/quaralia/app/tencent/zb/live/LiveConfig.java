/*
 * Eagerly created singleton whose status LiveController reads for its onEnterResult and onRoomInfo
 * reports; roomId starts at -1, and groupId and roomId have getters but no setters here.
 */
package com.quaralia.app.tencent.zb.live;

/**
 * 提供直播常用配置类
 */

public class LiveConfig {
    private static LiveConfig instance = new LiveConfig();
    private int status;
    //直播聊天群Id
    private String groupId;

    private static final String TAG ="h";

    private int roomId = -1;

    public String getGroupId() {
        return groupId;

    }

    private static boolean running;

    public static LiveConfig getInstance() {
        return instance;
    }


    public int getRoomId() {
        return roomId;
    }
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }
}
