package org.lanvavo.dingoa.attendance;

import java.util.List;

/**
 * Gson model of the punch detail of one attendance schedule (settings/schedule/taskDetail,
 * request 430): whether the schedule still runs and the user still belongs to it, the work day
 * and the day's punch points.
 */
public class AttendanceSignDetailEntity {

    /**
     * Gson fills these fields by their names, so each name must match its JSON key exactly. A
     * renamed field silently stays null or 0.
     */
    private String schedule_caption; // 考勤组名称
    private String schedule_deleted; // 1 已删除
    private String schedule_enabled; // 0 已停用
    /**
     * When the key is missing this stays 0, which reads the same as 已移出.
     */
    private int participant_status; // 0 已移出
    private String work_time; // 日期 yyyy-MM-dd
    /**
     * Null when the response carries no list.
     */
    private List<PunchLogs> list;

    public String getSchedule_caption() {
        return schedule_caption;
    }

    public String getSchedule_deleted() {
        return schedule_deleted;
    }

    public String getSchedule_enabled() {
        return schedule_enabled;
    }

    public int getParticipant_status() {
        return participant_status;
    }

    public String getWork_time() {
        return work_time;
    }

    public List<PunchLogs> getList() {
        return list;
    }

    /**
     * One punch point of the day: its type (start, end, free…), required time, state, whether a
     * photo is needed, the next point, and the places where it may be punched.
     */
    public static class PunchLogs {
        private String id;
        private String type;
        private String require_time; // 要求打卡时间 HH:mm
        private String status; // 打卡状态
        private String photo; // 是否需要拍照
        private String next_type;
        private String next_time;
        /**
         * A missing key leaves 0, so the punch is then limited to the listed locations.
         */
        private int free_address; // 1 不限地点
        /**
         * May be null when the response has no locations.
         */
        private List<AttendanceSignDetailLocationEntity> location;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getRequire_time() {
            return require_time;
        }

        public String getStatus() {
            return status;
        }

        public String getPhoto() {
            return photo;
        }

        public String getNext_type() {
            return next_type;
        }

        public String getNext_time() {
            return next_time;
        }

        public int getFree_address() {
            return free_address;
        }

        public List<AttendanceSignDetailLocationEntity> getLocation() {
            return location;
        }
    }
}
