/*
 * Groups the real-time location sharing events as static nested classes. Each event that carries
 * data is built through its static obtain factory, which fills the private fields in one step.
 */
package org.lanvavo.dingoa.rongIM.model;

/**
 * 实时位置共享的事件，由会话页在 EventBus 上发出。
 */
public class RongEvent {

    /**
     * 自己加入了位置共享。
     */
    public static class RealTimeLocationMySelfJoinEvent {
    }

    /**
     * Another participant, identified by userId, joined the sharing.
     */
    public static class RealTimeLocationJoinEvent {
        private String userId;

        public static RealTimeLocationJoinEvent obtain(String userId) {
            RealTimeLocationJoinEvent event = new RealTimeLocationJoinEvent();
            event.userId = userId;
            return event;
        }
    }

    /**
     * A participant, identified by userId, left the sharing.
     */
    public static class RealTimeLocationQuitEvent {
        private String userId;

        public static RealTimeLocationQuitEvent obtain(String userId) {
            RealTimeLocationQuitEvent event = new RealTimeLocationQuitEvent();
            event.userId = userId;
            return event;
        }
    }

    /**
     * 收到某个参与者的位置。
     */
    public static class RealTimeLocationReceiveEvent {
        private String userId;
        private double latitude;
        private double longitude;

        /**
         * Latitude and longitude are stored exactly as passed, with no range check or conversion.
         */
        public static RealTimeLocationReceiveEvent obtain(String userId, double latitude, double longitude) {
            RealTimeLocationReceiveEvent event = new RealTimeLocationReceiveEvent();
            event.userId = userId;
            event.latitude = latitude;
            event.longitude = longitude;
            return event;
        }
    }
}
