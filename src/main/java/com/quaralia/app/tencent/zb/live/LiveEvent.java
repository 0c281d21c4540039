/*
 * Data holder for one live room's description, with the host and location as nested Host and Lbs
 * objects. It has no accessors here, so its only visible output is the toString text, which nests
 * the Host and Lbs strings.
 */
package com.quaralia.app.tencent.zb.live;

public class LiveEvent {
    private int createTime;
    private String title;
    private String cover;
    private Lbs lbs;
    private Host host;
    private int admireCount;
    private String chatRoomId;
    private int timeSpan;
    private int watchCount;
    /**
     * Host and Lbs are inner, not static, classes, so each instance needs an enclosing LiveEvent
     * to be created.
     */
    public class Host {
        private String uid;
        private String avatar;
        private String username;

        @Override
        public String toString() {
            return "HOST{" +
                    "uid='" + uid + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", username='" + username + '\'' +
                    '}';
        }
    }

    public class Lbs {
        private double longitude;
        private double latitude;
        private String address;

        @Override
        public String toString() {
            return "LBS{" +
                    "longitude=" + longitude +
                    ", latitue=" + latitude +
                    ", address='" + address + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // A null lbs or host prints as "null" rather than failing, since string concatenation
        // handles null.
        return "LiveInfoJson{" +
                "createTime=" + createTime +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", lbs=" + lbs +
                ", host=" + host +
                ", admireCount=" + admireCount +
                ", chatRoomId='" + chatRoomId + '\'' +
                ", timeSpan=" + timeSpan +
                ", watchCount=" + watchCount +
                '}';
    }
}
