/*
 * Base for upgrade runs that add the system button named by getButtonKey to every form that has no
 * live button with that key. run sets a process-wide flag, then batchExecuteButtonInit fetches the
 * per-tenant counts of such forms. For each tenant, batchExecuteButtonInitByTenantKey calls the
 * subclass's executeButtonInit once per page, always from offset 0, because forms already handled
 * drop out of the query. Progress for each tenant goes into a RunnerInitLog, and the list of logs
 * is cached for two days under the class name. haveUpdateIds is the set that checkRepeatDataId
 * subtracts from new batches, and haveInitFailed makes the whole pass end in an exception.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisButtonUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 按钮配置初始化工具
 * </p>
 */
public abstract class ButtonInit  implements UpgradeRun {

    /**
     * Dependencies are looked up with I18nContextUtil.getBean in field initializers rather than
     * injected, so they are set whenever the class is instantiated, including through newInstance.
     */
    protected final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    protected final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);

    protected static final Logger logger = LoggerFactory.getLogger(ButtonInit.class);

    protected final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);

    /**
     * Used only to store the list of run logs at the end of batchExecuteButtonInit.
     */
    private final BaseCache baseCache = I18nContextUtil.getBean(BaseCache.class);

    /**
     * 每次查询的数据条数
     */
    protected Integer pageSize = 500;

    /**
     * 已处理过的数据id，用于去重
     */
    protected Set<String> haveUpdateIds = new HashSet<String>(100000);

    /**
     * 标记是否有执行失败的
     */
    protected boolean haveInitFailed = false;

    /**
     * 按钮编码
     */
    public abstract String getButtonKey();

    /**
     * 是否忽略虚拟表单，为1说明需要忽略，0或者null：不需要忽略
     */
    public abstract Integer ignoreVFom();

    /**
     * 获取租户下需要初始化的表单总数
     */
    public long getNeedInitObjTotal(String tenantKey) {

        // A page of size 1 with count search turned on; only getTotal is read, so fetching a
        // single row is enough.
        Page page = new Page(0,1);
        page.setSearchCount(true);
        Page<Map<String, Object>> result = this.buttonDao.getNeedInitButtonInfo(page,
                this.getButtonKey(),tenantKey,this.ignoreVFom(),null,null,null);

        return result.getTotal();
    }

    /**
     * 需要初始化的结果集
     */
    public List<Map<String, Object>> getNeedInitObj(Integer current, Integer pageSize,String tenantKey,Long filterObjId){

        // Runs the same query as getNeedInitObjTotal but returns the rows of one page instead of
        // the count, passing filterObjId through to the DAO.
        Page<Map<String, Object>> result = this.buttonDao.getNeedInitButtonInfo(
                new Page(current, pageSize),this.getButtonKey(),tenantKey,this.ignoreVFom(),null,null,filterObjId);
        return result.getRecords();
    }

    /**
     * 获取需要初始化的租户及其表单数
     */
    public Map<String, Long> getNeedInitTenantKeysAndObjCounts(){
        //获取所有没有系统按钮的租户
        String conditionSql = "id not in ( select distinct obj.id from ebdf_obj obj left join ebdf_button button on obj.id = button.obj_id where button.DELETE_TYPE = 0 and button.BUTTON_KEY = '%s') ";
        // The button key is formatted straight into the SQL text; the subquery drops any form that
        // already has a button with this key and DELETE_TYPE = 0.
        conditionSql = String.format(conditionSql, this.getButtonKey());
        //如果忽略的话那么就需要加相关条件
        if(Util.equals(this.ignoreVFom(), 1)) {
            //需要过滤掉虚拟表
            conditionSql += " and table_type != 'virtual' and table_type != 'vform' ";
        }
        // Each row holds tenant_key and total. Collectors.toMap throws IllegalStateException on a
        // repeated tenant key, so the query has to yield one row per tenant.
        List<Map<String, Long>> objAllTenantKey = buttonDao.getObjAllTenantKey(conditionSql);
        Map<String, Long> result = objAllTenantKey.stream().collect(Collectors.toMap(map -> Util.null2String(map.get("tenant_key")),
                map -> Util.getLongValue(map.get("total"))));
        return result;
    }

    /**
     * 比对两个集合是否存在相同的id，如果有相同的，从需要更新的集合中去掉已处理过的id
     */
    public void checkRepeatDataId(Set<String> needUpdateIds,String tenantKey){
        // The set is logged and reduced only when at least one incoming id was already processed.
        // removeAll changes the caller's set in place: with haveUpdateIds {1,2} and needUpdateIds
        // {2,3}, the caller is left holding {3}.
        boolean hasIntersection = haveUpdateIds.stream()
                .anyMatch(needUpdateIds::contains);
        if(hasIntersection){
            logger.info("\u79df\u6237{}\u6dfb\u52a0\u7cfb\u7edf\u6309\u94ae\u6570\u636e\u5c06\u4e3a\u5176\u53bb\u91cd\uff0c\u53d1\u73b0\u91cd\u590d\u7684id{}",tenantKey, JSONUtil.stringify(needUpdateIds));
            needUpdateIds.removeAll(haveUpdateIds);
        }
    }

    /**
     * 获取表单id 与listId 的映射关系
     */
    public Map<Long, List<Long>> getObjIdWithListIds(List<Map<String, Object>> objs, String tenantKey) {
        // Null or empty objs give an empty map without any query.
        Map<Long, List<Long>> result = new HashMap<>();
        if(Util.isNotEmpty(objs)) {
            // The obj_id values are passed as strings for the lookup, but the result is keyed by
            // each list's Long objId, so callers must look it up with a Long. A form with no lists
            // is absent from the map rather than mapped to an empty list.
            List<String> objIds = objs.stream().map(obj -> StringUtils.toString(obj.get("obj_id"))).collect(Collectors.toList());
            List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjIds(objIds, tenantKey, null);
            result = lists.stream().collect(Collectors.groupingBy(com.zalmevel.ebuilder.form.common.entity.list.List::getObjId,
                    Collectors.mapping(com.zalmevel.ebuilder.form.common.entity.list.List::getId, Collectors.toList())));
        }
        return result;
    }

    /**
     * 执行按钮初始化逻辑
     */
    public abstract void executeButtonInit(Integer startIndex, Integer size, String tenantKey,RunnerInitLog runnerInitLog);

    /**
     * 执行按钮初始化之后的自定义逻辑
     */
    public void executeButtonCustomOperator(List<String> objAllTenantKey){
    }

    /**
     * 为每个租户分别初始化数据
     */
    public void batchExecuteButtonInitByTenantKey(String tenantKey,RunnerInitLog runnerInitLog,Long total){
        logger.info("\u7cfb\u7edf\u6309\u94ae\u6267\u884c\u521d\u59cb\u5316--\u79df\u6237{}\u5f00\u59cb",tenantKey);
        //未传入总数时查询需要初始化的表单数
        if(Util.isEmpty(total)){
            // batchExecuteButtonInit always passes the tenant's count, so this fallback query runs
            // only when a caller supplies null.
            total = this.getNeedInitObjTotal(tenantKey);
        }
        runnerInitLog.setTenantKey(tenantKey);
        runnerInitLog.setObjTotal(total);
        logger.info("\u7cfb\u7edf\u6309\u94ae\u6267\u884c\u521d\u59cb\u5316--\u79df\u6237{}\uff0c\u521d\u59cb\u5316\u8868\u5355\u6570\uff1a{}", tenantKey, total);
        //得到页数 每页500条
        int currentPageSize = this.pageSize;
        // The page count is total / pageSize + 1, and the last page is sized total % pageSize. For
        // example, a total of 1234 with a page size of 500 gives 3 pages of 500, 500 and 234.
        int totalPage = (int) (total / currentPageSize) + 1;
        logger.info("\u7cfb\u7edf\u6309\u94ae\u6267\u884c\u521d\u59cb\u5316--\u6bcf\u6b21\u521d\u59cb\u5316\u8868\u6570\u636e\u6761\u6570\uff1a{}\uff0c\u5171\u9700\u8981\u6267\u884c\u6b21\u6570\uff1a{}", currentPageSize, totalPage);
        runnerInitLog.setTotalPage(totalPage);
        // With a total of 0 no page is processed, yet the tenant is still marked successful below.
        if (total > 0) {
            // 主体逻辑
            for (int current = 0; current < totalPage; current++) {
                //重点：除以完之后剩余的数量
                if (current == totalPage - 1) {
                    currentPageSize = (int) (total % currentPageSize);
                }
                logger.info("\u7cfb\u7edf\u6309\u94ae{}\u6267\u884c\u521d\u59cb\u5316\u79df\u6237{}(\u672c\u6b21\u5f00\u59cb)--\u603b\u9875\u6570: {}\uff0c\u5f53\u524d\u9875\uff1a{}\uff0c\u672c\u6b21\u6267\u884c\u6570\u636e\u6570\uff1a{}",
                        this.getButtonKey(), tenantKey, totalPage, current + 1, currentPageSize);
                runnerInitLog.setCurrentPage(current + 1);
                // A failing page is logged and flagged but does not stop the loop; because each
                // page queries from offset 0, forms left unhandled reappear in the next page's
                // query.
                try {
                    //已执行成功的数据不会再被查出，所以起始位置始终是0
                    this.executeButtonInit(0, currentPageSize, tenantKey,runnerInitLog);
                } catch (Exception e) {
                    logger.error("\u7cfb\u7edf\u6309\u94ae{}\u6267\u884c\u521d\u59cb\u5316\u5931\u8d25\u79df\u6237{}(\u672c\u6b21\u5f00\u59cb)--\u603b\u9875\u6570: {}\uff0c\u5f53\u524d\u9875\uff1a{}\uff0c\u672c\u6b21\u6267\u884c\u6570\u636e\u6570\uff1a{}\uff0c\u62a5\u9519\u65e5\u5fd7\u5982\u4e0b\uff1a",
                            this.getButtonKey(), tenantKey, totalPage, current + 1, currentPageSize, e);
                    // haveInitFailed is instance state shared across all tenants; it makes
                    // batchExecuteButtonInit throw at the end even though this method returns
                    // normally.
                    this.haveInitFailed = true;
                    runnerInitLog.setErrorLog(e.getMessage());
                }
                logger.info("\u7cfb\u7edf\u6309\u94ae{}\u6267\u884c\u521d\u59cb\u5316\u79df\u6237{}(\u672c\u6b21\u7ed3\u675f)--\u603b\u9875\u6570: {}\uff0c\u5f53\u524d\u9875\uff1a{}\uff0c\u672c\u6b21\u6267\u884c\u6570\u636e\u6570\uff1a{}",
                        this.getButtonKey(), tenantKey, totalPage, current + 1, currentPageSize);
                }
            }
            // Success is set after the loop whatever happened to individual pages, so a tenant log
            // can carry both success and an error message; success is set to false only when this
            // method itself throws.
            runnerInitLog.setSuccess(true);
            logger.info("\u7cfb\u7edf\u6309\u94ae{}\u6267\u884c\u521d\u59cb\u5316\u79df\u6237{}--\u7ed3\u675f", this.getButtonKey(), tenantKey);
    }

    /**
     * 分租户初始化
     */
    public void batchExecuteButtonInit(){
        // An empty map, meaning no form lacks the button, skips the tenant loop and the cache
        // write but still runs the custom hook and the failure check.
        Map<String, Long> tenantKeysAndObjCounts = this.getNeedInitTenantKeysAndObjCounts();
        if(Util.isNotEmpty(tenantKeysAndObjCounts)){
            List<RunnerInitLog> runnerInitLogs = new ArrayList<>();
            // All tenant logs from this pass share one executeId, and curenIndex numbers the
            // tenants from 1.
            long executeId = IdGenerator.generate();
            int index = 0;
            // 主体逻辑
            for(Map.Entry<String, Long> map: tenantKeysAndObjCounts.entrySet()) {
                String tenantKey = map.getKey();
                Long objTotal = map.getValue();
                RunnerInitLog runnerInitLog = getButtonInitLog(executeId);
                index++;
                runnerInitLog.setCurenIndex(index);
                // An exception for one tenant is logged and flagged so the remaining tenants still
                // run.
                try {
                    logger.info("\u7cfb\u7edf\u6309\u94ae{}\u6267\u884c\u521d\u59cb\u5316--\u603b\u79df\u6237\u6570{}\uff0c\u5f53\u524d\u79df\u6237\u7d22\u5f15{}",this.getButtonKey(),tenantKeysAndObjCounts.size(),index);
                    this.batchExecuteButtonInitByTenantKey(tenantKey,runnerInitLog,objTotal);
                }catch (Exception e){
                    runnerInitLog.setSuccess(false);
                    this.haveInitFailed = true;
                    logger.error("\u7cfb\u7edf\u6309\u94ae{}\u6267\u884c\u521d\u59cb\u5316--\u79df\u6237{}\u62a5\u9519",this.getButtonKey(),tenantKey,e);
                }
                runnerInitLogs.add(runnerInitLog);
            }
            // The logs are stored under the concrete subclass's name, which is the key
            // getButtonInitInfo reads. In the same unit as the controller's 60-second guard, 60 *
            // 60 * 24 * 2 is two days.
            this.baseCache.set("EBUILDER_FORM", this.getClass().getName(),runnerInitLogs,60 * 60 * 24 * 2);
        }
        //自定义逻辑
        this.executeButtonCustomOperator(null);
        // On failure the dedup set and the flag are reset before throwing, so a retried run on the
        // same instance starts fresh; the bare RuntimeException carries no message.
        if(this.haveInitFailed){
            logger.info("\u7cfb\u7edf\u6309\u94ae{}\u5b58\u5728\u6267\u884c\u5931\u8d25\u7684\u6570\u636e\uff0c\u629b\u51fa\u5f02\u5e38\uff0c\u7528\u4e8e\u4e8c\u6b21\u6267\u884c",this.getButtonKey());
            this.haveUpdateIds = new HashSet<String>(100000);
            this.haveInitFailed = false;
            //出现错误抛出异常，用于二次执行
            throw new RuntimeException();
        }
        // On success the large set is replaced by an empty one so the collected ids can be
        // released.
        this.haveUpdateIds = new HashSet<String>(0);
    }

    /**
     * 业务逻辑入口
     */
    @Override
    public synchronized void run() {
        logger.info("\u7cfb\u7edf\u6309\u94ae\u6267\u884c\u521d\u59cb\u5316--\u83b7\u53d6\u9501");
        // synchronized serializes calls only on the same instance; the static ButtonInitLock flag
        // is what makes a run of any subclass return at once, doing nothing, while another run
        // holds it.
        if(!ButtonInitLock.getLock()){
            try {
                logger.info("\u7cfb\u7edf\u6309\u94ae\u6267\u884c\u521d\u59cb\u5316--\u4e0a\u9501");
                ButtonInitLock.setLock(true);
                this.batchExecuteButtonInit();
            }catch (Exception e){
                logger.error("\u7cfb\u7edf\u6309\u94ae{}\u6267\u884c\u521d\u59cb\u5316--\u62a5\u9519", this.getButtonKey(), e);
                // The exception is rethrown after logging, and the finally block clears the flag
                // on both paths, so a failed run does not block later ones.
                throw e;
            }finally {
                logger.info("\u7cfb\u7edf\u6309\u94ae\u6267\u884c\u521d\u59cb\u5316--\u91ca\u653e\u9501");
                ButtonInitLock.setLock(false);
            }
        }
    }

    /**
     * 获取按钮初始化日志
     */
    public RunnerInitLog getButtonInitLog(Long executeId){
        // Stamps the log with the subclass name, the shared execute id and the current time;
        // tenant, totals and page progress are filled in later by
        // batchExecuteButtonInitByTenantKey.
        RunnerInitLog runnerInitLog = new RunnerInitLog();
        runnerInitLog.setJavaPath(this.getClass().getName());
        runnerInitLog.setExecuteId(executeId);
        runnerInitLog.setCreateTime(DateUtils.getCurrentTimestamp());
        return runnerInitLog;
    }
}
