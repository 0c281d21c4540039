/*
 * Static holder for the current user's account and room values, shared without locking by the live
 * classes. LiveController reads the host id and room id when joining and filtering messages, and
 * resets sdkAppId to 0 after leaving. The public static fields can be written directly as well as
 * through the setters, and several private fields have setters but no getters here.
 */
package com.quaralia.app.tencent.zb.live;

/**
 * 聊天室内用户账号属性上下文
 */
public class LiveSession {

    public static int sdkAppId;

    public static String userId;
    public static int accountType;
    public static String hostId;
    public static int roomId;
    public static String userSig;
    private static int roleType;
    private static int streamType;

    private static String nickname = "";
    private static String avatarUrl = "";
    /**
     * Defaults to "FSD", the same role string LiveController passes when entering a room.
     */
    private static String controlRole = "FSD";
    private static String roomPassword = "";
    private static String hostName;
    private static String hostAvator;
    private static int members;
    private static int admires;
    private static int currentRequestCount;

    public static void setSdkAppId(int appId) {
        sdkAppId = appId;
    }

    public static String getHostId() {
        return hostId;
    }

    public static void setHostId(String id) {
        hostId = id;
    }

    public static void setHostName(String name) {
        hostName = name;
    }

    public static void setHostAvator(String avator) {
        hostAvator = avator;
    }

    public static void setMembers(int count) {
        members = count;
    }

    public static void setAdmires(int count) {
        admires = count;
    }

    public static void setCurrentRequestCount(int count) {
        currentRequestCount = count;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserSig(String userSig) {
        LiveSession.userSig = userSig;
    }

    public static void setRoleType(int role) {
        roleType = role;
    }

    public static void setStreamType(int stream) {
        streamType = stream;
    }

    public static void setRoomPassword(String password) {
        roomPassword = password;
    }

    public static int getRoomId() {
        return roomId;
    }

    public static void setRoomId(int roomId) {
        LiveSession.roomId = roomId;
    }

    public static String getRoomIdText() {
        // Decimal text of roomId, e.g. 1234 gives "1234"; before any setRoomId it is "0".
        return roomId+"";
    }

}
