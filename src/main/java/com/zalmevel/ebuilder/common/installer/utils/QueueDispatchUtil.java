/*
 * Hands out string ids to worker threads from one shared queue per parent id, and reports progress
 * by comparing the queue's remaining size with its starting size. initQueue must run for an id
 * before getCount or getNextEntity is called with it, and clearQueue drops both entries when the
 * work ends.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 队列分发
 */
@Deprecated
public class QueueDispatchUtil {

    /**
     * 存放各线程用的队列
     */
    public static volatile Map<Long, ConcurrentLinkedQueue<String>> queueMap = new ConcurrentHashMap<>();
    /**
     * 记录queue初始的总数
     */
    public static Map<Long, Integer> queueSumCountMap = new HashMap<>();

    /**
     * 初始化队列
     *
     * @param entrustId 父线程ID
     * @param initList 队列初始数据
     */
    public static void initQueue(Long entrustId, List<String> initList) {
        ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
        // Keeps the order of initList, and duplicate entries are queued again.
        initList.forEach(queue::offer);
        // A second call with the same id replaces both the queue and the recorded total.
        queueMap.put(entrustId, queue);
        queueSumCountMap.put(entrustId, initList.size());
    }

    /**
     *  获取当前的进度/和数据总数
     *
     * @param threadId 要查询的是那个主线程下的数据
     * @return Integer[],[0]为当前已处理的数据数。[1]为表单数据总和
     */
    public static Integer[] getCount(Long threadId) {
        Integer current = queueMap.get(threadId).size();
        Integer sum = queueSumCountMap.get(threadId);
        // The processed count is derived from how many ids were polled; for example, 10 queued
        // with 3 left gives [7, 10].
        return new Integer[]{sum - current, sum};
    }

    /**
     *  获取队列内的下个表单ID
     *
     * @param threadId 要获取的是那个主线程下的表单ID
     * @return 表单ID 当队列获取完毕时 返回null
     */
    public static String getNextEntity(Long threadId) {
        // poll does not block and returns null once the queue is empty; each queued id is returned
        // to only one caller.
        return queueMap.get(threadId).poll();
    }

    /**
     * 清理线程对应的队列
     * @param threadId 主线程ID
     */
    public static void clearQueue(Long threadId){
        QueueDispatchUtil.queueMap.remove(threadId);
        QueueDispatchUtil.queueSumCountMap.remove(threadId);
    }

}
