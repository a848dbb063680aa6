package org.lanvavo;

/**
 * 网络请求类型：NetRequest 的请求 id（请求回调按 id 区分）。
 */
public class NetTaskType {
    /**
     * 开关任务的汇报提醒（system_service.php?action=task_remind）。197 是 TaskInfoActivity 的
     * 请求回调里已列出、却没有别的请求使用的 id。
     */
    public static final int T_TASK_REMIND = 197;
}
