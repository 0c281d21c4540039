package com.quaralia.app.tencent.zb.live;

/**
 * 向activity提供住操作回掉接口
 */

public interface LiveStateListener {

    /**
     * 进房结果
     *
     * @param status 进房角色
     * @param succ   进房是否成功
     */
    void onEnterResult(int status, boolean succ);

    /**
     * 获取到房间信息
     *
     * @param status      身份,成员 or 主播
     * @param succ        是否获取成功
     * @param liveEvent 房间信息, 如果获取失败可不关注
     */
    void onRoomInfo(int status, boolean succ, LiveEvent liveEvent);


    /**
     * 被踢下线
     *
     * @param message 提示信息
     */
    void onForceExit(String message);


    /**
     * Called with "host" and a null sig when the group is deleted.
     */
    void onHostLeft(String hostId, String sig);

}
