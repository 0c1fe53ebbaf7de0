/*
 * Tracks the progress of a batch operation on table data in a shared cache, keyed by list id plus
 * employee id. buildBatchOperateData turns a comma-separated id string into the batch object.
 * setFirstListOperateCacheInfo seeds the progress entry. After each chunk,
 * updateListOperateCacheInfo merges its result into the entry and marks it finished once the run
 * count reaches the batch's total times. getListOperateCacheInfo reads the entry back. The
 * remaining methods are helpers: a defaulted map lookup, id splitting, bean lookup and invoke, and
 * collecting before/after actions from request params.
 */
package com.zalmevel.ebuilder.form.data.batch;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;

/**
 * @describe 批量处理表数据相关操作
 **/
@Component
public class BatchOperateUtil {
    /**
     * Holds the progress entries; within the ebFormKey region, each entry's key is listId + "_" +
     * employeeId, so two employees running the same list keep separate entries.
     */
    @Autowired
    private BaseCache baseCache;
    //成功数
    public static final String SUCCESS_NUM = "successNum";
    //总数
    public static final String TOTAL = "total";
    //当前执行次数
    public static final String CURRENT_EXECUTE_TIMES = "currentExecuteTimes";
    //总执行次数
    public static final String TOTAL_EXECUTE_TIMES = "totalExecuteTimes";
    //执行完成
    public static final String FINISH_EXECUTE = "finishExecute";
    //异常信息
    public static final String EXCEPTION = "exception";
    //提示信息
    public static final String MESSAGE = "msg";

    /**
     * Key for the comma-joined ids of processed batches; it is only filled when the cache region
     * is "LIST_OPERATE_KEY".
     */
    public static final String SUCCESSEDIDS = "successedIds";

    /**
     * Key for the batch number copied from each chunk's result, so it is overwritten on every
     * update.
     */
    public static final String BATCHNUM = "batchNum";

    /**
     *  构建批量操作数据
     * @param ids   多个id 逗号分割
     * @param tableType  表类型
     * @param listId    批量操作的id
     * @param formMap   当前表单数据
     * @return  BatchOperateData
     */
    public BatchOperateData buildBatchOperateData(String ids, String tableType, Long listId, Map<String, String> formMap) {
        // An empty ids string gives an empty list, so the last count passed below is 0.
        List<String> idList = this.idsToList(ids);
        return new BatchOperateData(tableType, listId, idList, formMap, 1,
                1, idList.size(),null);
    }

    /**
     *  查询批量批量操作缓存信息
     * @param ebFormKey 缓存key
     * @param listId    批量操作的id
     * @param user  当前操作人
     * @return  Object
     */
    public Object getListOperateCacheInfo(String ebFormKey, Long listId, SimpleEmployee user) {
        Object cacheMap = baseCache.get(ebFormKey, listId + "_" + user.getEmployeeId());
        if (Util.isNotEmpty(cacheMap)) {
            return cacheMap;
        }
        // The empty map is not stored, so callers can read keys without a null check but writing
        // to it changes nothing in the cache.
        return new HashMap<>();
    }


    /**
     *  设置批量处理的第一时间缓存
     * @param ebFormKey 缓存key
     * @param listId    批量操作的id
     * @param total 总需要操作的数据
     * @param firstCacheInfo    第一时间缓存信息
     * @param timeOut    过期时间
     * @param user  当前操作人
     */
    public void setFirstListOperateCacheInfo(String ebFormKey, Long listId, Integer total, Object firstCacheInfo
            , Integer timeOut, SimpleEmployee user) {
        // A supplied object is stored as is; otherwise the entry starts as {successNum: 0, total:
        // total}, e.g. total 50 gives a 0 of 50 progress state.
        if (Util.isNotEmpty(firstCacheInfo)) {
            //前面传过来需要赋值为第一时间缓存
            baseCache.set(ebFormKey, listId + "_" + user.getEmployeeId(), firstCacheInfo, timeOut);
        } else {
            //第一时间缓存
            Map<String, Object> firstMap = new HashMap<>();
            firstMap.put(SUCCESS_NUM, 0);
            firstMap.put(TOTAL, total);
            baseCache.set(ebFormKey, listId + "_" + user.getEmployeeId(), firstMap, timeOut);
        }
    }

    /**
     *  更新批量处理缓存信息
     * @param batchOperateData  批量信息
     * @param ebFormKey 缓存key
     * @param operateResultMap  批量操作结果
     */
    public void updateListOperateCacheInfo(BatchOperateData batchOperateData
            , String ebFormKey, Map<String, Object> operateResultMap, Map<String, Object> preOperateResultMap, SimpleEmployee user) {
        // Same update as the variant below, but the merged entry it returns is discarded.
        updateListOperateCacheInfoWithResult(batchOperateData, ebFormKey, operateResultMap, preOperateResultMap, user);
    }

    public Map<String, Object> updateListOperateCacheInfoWithResult(BatchOperateData batchOperateData
            , String ebFormKey, Map<String, Object> operateResultMap, Map<String, Object> preOperateResultMap, SimpleEmployee user) {
        // The read and the merge share one monitor on this instance, so concurrent chunks through
        // this bean cannot both read the same old count and lose an increment; the inner method
        // re-enters the same lock.
        synchronized (this) {
            Long listId = batchOperateData.getListId();
            Object cacheMap = baseCache.get(ebFormKey, listId + "_" + user.getEmployeeId());
            return updateListOperateCacheInfo(cacheMap, ebFormKey, batchOperateData, operateResultMap, preOperateResultMap, user);
        }
    }


    public Map<String, Object> updateListOperateCacheInfo(Object cacheMap, String ebFormKey
            , BatchOperateData batchOperateData, Map<String, Object> operateResultMap, Map<String, Object> preOperateResultMap, SimpleEmployee user) {
        Integer total = batchOperateData.getTotal();
        Long listId = batchOperateData.getListId();
        List<String> batchIds = batchOperateData.getBatchIds();
        synchronized (this) {
            Map<String, Object> oldCacheMap;
            // With no existing entry, both counters start at zero, so the first chunk's result
            // becomes the whole state.
            if (Util.isEmpty(cacheMap)) {
                oldCacheMap = new HashMap<>();
                oldCacheMap.put(SUCCESS_NUM, 0);
                oldCacheMap.put(CURRENT_EXECUTE_TIMES, 0);
            } else {
                oldCacheMap = (Map<String, Object>) cacheMap;
            }
            //异常信息更新
            oldCacheMap.put(EXCEPTION, this.getData(operateResultMap, EXCEPTION, ""));
            oldCacheMap.put(BATCHNUM, this.getData(operateResultMap, BATCHNUM, ""));
            Integer successNum = getData(operateResultMap, SUCCESS_NUM, 0);
            Integer cacheSuccessNum = getData(oldCacheMap, SUCCESS_NUM, 0);
            cacheSuccessNum += successNum;
            //缓存中的成功数  超过总数
            cacheSuccessNum = cacheSuccessNum > total ? total : cacheSuccessNum;
            oldCacheMap.put(SUCCESS_NUM, cacheSuccessNum);
            Integer currentExecuteTimes = getData(oldCacheMap, CURRENT_EXECUTE_TIMES, 0);
            // Every call counts as one run whether or not the chunk succeeded, which is what
            // drives the finish test below.
            currentExecuteTimes += 1;
            oldCacheMap.put(CURRENT_EXECUTE_TIMES, currentExecuteTimes);
            oldCacheMap.put(TOTAL_EXECUTE_TIMES, batchOperateData.getHandleDataTotalTimes());
            oldCacheMap.put(TOTAL, total);
            if (ebFormKey.equals("LIST_OPERATE_KEY")) {
                // Appends this chunk's ids to the running list, e.g. "1,2" plus batch [3,4]
                // becomes "1,2,3,4".
                String batchSuccessedIds = String.join(",", batchIds);
                if (Util.isNotEmpty(oldCacheMap.get(SUCCESSEDIDS))) {
                    oldCacheMap.put(SUCCESSEDIDS, oldCacheMap.get(SUCCESSEDIDS) + "," + batchSuccessedIds);
                } else {
                    oldCacheMap.put(SUCCESSEDIDS, batchSuccessedIds);
                }
            }
            setEsbMag(oldCacheMap, preOperateResultMap);
            // Finished entries are kept for 3 time units so the last state can still be read;
            // running entries are kept for 300.
            int time = 3;
            //执行次数未超过 任务列表的数量 继续设置缓存
            if (currentExecuteTimes < batchOperateData.getHandleDataTotalTimes()) {
                time = 300;
            } else {
                //清空分表的缓存
                if (Util.isNotEmpty(batchOperateData.getTableUid())) {
                    baseCache.del("EBUILDER_FORM", "SPLIT_TABLE_KEY", batchOperateData.getTableUid());
                }
                oldCacheMap.put(FINISH_EXECUTE, true);
            }
            baseCache.set(ebFormKey, listId + "_" + user.getEmployeeId(), oldCacheMap, time);
            //执行完毕将数据清除
            baseCache.del(ebFormKey, listId + "_" + user.getEmployeeId() +
                    "_" + batchOperateData.getCurrentPage());
            return oldCacheMap;
        }
    }

    /**
     * 获取map中的数据
     *
     * @param map          map
     * @param key          key
     * @param defaultValue 返回的默认值
     * @param <T>          泛型
     * @return
     */
    public <T> T getData(Map<String, Object> map, String key, Object defaultValue) {
        // The cast is unchecked, so a stored value of another type only fails as a
        // ClassCastException where the caller assigns it; a value Util treats as empty yields the
        // default.
        if (Util.isNotEmpty(map)) {
            Object value = map.get(key);
            if (Util.isNotEmpty(value)) {
                return (T) value;
            }
        }
        return (T) defaultValue;
    }

    /**
     * Builds the entry's message map. If one exists, the datarule, customInterface and esb strings
     * of the new pre-operation result are appended to it in place. If none exists, a non-empty
     * pre-result map is stored itself as the message.
     */
    private void setEsbMag(Map<String, Object> oldCacheMap, Map<String, Object> preOperateResultMap) {
        // 已有提示信息时合并
        if (oldCacheMap.get(MESSAGE) != null) {
            Map<String, String> msg;
            msg = (Map<String, String>) oldCacheMap.get(MESSAGE);
            if (preOperateResultMap != null && !preOperateResultMap.isEmpty()) {
                msg.put("datarule", msg.get("datarule") + preOperateResultMap.get("datarule"));
                msg.put("customInterface", msg.get("customInterface") + preOperateResultMap.get("customInterface"));
                msg.put("esb", msg.get("esb") + preOperateResultMap.get("esb"));
            }
            oldCacheMap.put(MESSAGE, msg);
        }
        if (preOperateResultMap != null && !preOperateResultMap.isEmpty()) {
            oldCacheMap.putIfAbsent(MESSAGE, preOperateResultMap);
        }
    }

    /**
     *  ids 逗号分割 转 list
     * @param ids   多个id 逗号分割
     * @return  List<String>
     */
    public List<String> idsToList(String ids) {
        if (Util.isEmpty(ids)) {
            return new ArrayList<>();
        }
        // Tokens are not trimmed; String.split keeps inner empty tokens ("a,,b" gives three) but
        // drops trailing ones.
        return Arrays.stream(ids.split(",")).collect(Collectors.toList());
    }


    /**
     * 获取Rpc实例并执行方法
     *
     * @param beanClass rpc类
     * @param function  执行方法
     * @return
     */
    public <C, R> R exeEbRpcInvoke(Class<C> beanClass, Function<C, R> function) {
        // The bean is looked up on every call and the function runs against it, so its result or
        // exception passes straight to the caller.
        C bean = I18nContextUtil.getBean(beanClass);
        return function.apply(bean);
    }
    /**
     *  生产参数中获取前后端的
     * @param beforeActions
     * @param afterActions
     * @param params
     */
    public void getAction(List<JSONObject> beforeActions, List<JSONObject> afterActions, JSONObject params){
        //生产参数中获取前后端的
        if(!ObjectUtils.isEmpty(params.get("beforeActions"))){
            // Appends into the caller's lists rather than replacing them.
            beforeActions.addAll(params.getJSONArray("beforeActions").toJavaList(JSONObject.class));
        }
        if(!ObjectUtils.isEmpty(params.get("afterActions"))){
            afterActions.addAll(params.getJSONArray("afterActions").toJavaList(JSONObject.class));
        }
        //旧的前端
        if(Util.isEmpty(beforeActions) && Util.isEmpty(afterActions)){
            if(!ObjectUtils.isEmpty(params.get("actions"))){
                beforeActions.addAll(params.getJSONArray("actions").toJavaList(JSONObject.class));
            }
        }
    }
}
