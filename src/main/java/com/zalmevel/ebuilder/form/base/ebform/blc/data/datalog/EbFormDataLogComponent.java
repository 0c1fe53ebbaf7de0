/*
 * Assigns each form object a shared datalog table and keeps two kinds of records for it: one
 * record per table holding its name, number and use count, and one mapping record per object
 * pointing at that table. When an object needs a table, it first reuses the app's configured
 * table, then any table whose use count is below the configured share limit, and only then creates
 * a new numbered table with a fixed column set and indexes under a distributed lock. Log entries
 * are stamped with the object and app ids before being written. Deleting an object lowers the
 * table's use count, removes the mapping and deletes the object's log rows. The per-app create and
 * delete methods load the objects on the caller's thread and process them on separate pools.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.distribution.lock.DistributionLockInterface;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableColumnCreateDto;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.createtable.EbFormCreateTableManager;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingCfgService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingDtService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingService;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.publishkit.PublishkitBaseConfigService;
import com.zalmevel.publishkit.functional.BusinessLogicWithResult;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormDataLogComponent {

    private static final Logger log = LoggerFactory.getLogger(EbFormDataLogComponent.class);

    /**
     * Pool used only by createDatalogTableByAppIdWithThread; its sizing arguments are passed to
     * the pool config as given.
     */
    private static final Executor executor_create = EbuilderFormThreadPoolConfig.getThreadPool("EbFormDataLogComponent_create", 20, 200, 300);
    /**
     * Pool used only by deleteDatalogTableByAppIdWithThread, so bulk deletes and bulk creates do
     * not queue behind each other.
     */
    private static final Executor executor_delete = EbuilderFormThreadPoolConfig.getThreadPool("EbFormDataLogComponent_delete", 20, 200, 300);

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    @Autowired
    private DatalogShardingService datalogShardingService;

    @Autowired
    private DatalogShardingDtService datalogShardingDtService;

    @Autowired
    private EbFormCreateTableManager ebFormCreateTableManager;

    @Autowired
    private ObjSystemFieldInitDao objSystemFieldInitDao;

    @Autowired
    private DistributionLockInterface distributionLockInterface;

    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    @Autowired
    private ObjBaseService objBaseService;

    @Autowired
    private RuntimeHelper runtimeHelper;

    @Autowired
    private PublishkitBaseConfigService publishkitBaseConfigService;

    @Autowired
    private DatalogShardingCfgService datalogShardingCfgService;

    @Autowired
    private EbFormDataLogCfgComponent ebFormDataLogCfgComponent;

    /**
     * Name returned by getDatalogTableName for objects with no mapping record;
     * generateDatalogTableName builds new table names from the same literal plus a number.
     */
    private String defaultDatalogTableName = "form_datalogs";

    /**
     * Read-only lookup: returns the table from the object's mapping record, or the default table
     * when the object has none; it never creates a mapping, which only addDatalogTableName does.
     */
    public String getDatalogTableName(Long objId, SimpleEmployee user)
    {
        DatalogShardingDtPO datalogShardingdtPO = this.datalogShardingDtService.getByObjId(objId, user);
        if(datalogShardingdtPO != null)
            return datalogShardingdtPO.getLogtableName();
        return defaultDatalogTableName;
    }

    /**
     * Loads the object once by id and tenant, stamps every context with link_id = objId and
     * old_link_id = the object's app id, then writes the whole batch in one call.
     */
    public void addDatalog(List<LoggerContext> loggerContexts,Long objId,User user) {
        SimpleEmployee employee = new SimpleEmployee();
        employee.setId(user.getEmployeeId());
        employee.setTenantKey(user.getTenantKey());
        ObjParam objParam = new ObjParam();
        objParam.setId(objId);
        ObjPO objPO=objBaseService.getById(objId,user.getTenantKey());

        for (LoggerContext loggerContext:loggerContexts){
            loggerContext.setLink_id(objId);
            // The app id comes from the object record, so all contexts in one call share the same
            // old_link_id.
            loggerContext.setOld_link_id(objPO.getAppId());
        }

        // Written only after the loop so no entry reaches the template without its link ids.
        ebuilderLoggerTemplate.write(loggerContexts);

    }

    /**
     * Runs the lookup inside performWithBatchSync over the publish runtime app ids and returns the
     * chosen table name. An object that already has a mapping keeps its table unchanged. Otherwise
     * the order is: a valid mapping from the app's sharding config, then the first table under the
     * share limit, then a newly generated table. Example: with share count 10 and form_datalogs3
     * used by 4 objects, a new object with no app config joins form_datalogs3 and its count
     * becomes 5.
     */
    public String addDatalogTableName(Long appId,Long objId, SimpleEmployee user)
    {
        List<String> appIds = publishkitBaseConfigService.getPublishkitBaseConfig().getPublishRuntimeAppIds();
        return runtimeHelper.performWithBatchSync(appIds, () -> {
            DatalogShardingDtPO datalogShardingdtPO = datalogShardingDtService.getByObjId(objId, user);
            if (datalogShardingdtPO == null) {
                // isUseOne records that the app has a sharding config; hasValidTableName records
                // that the config already yielded a table, which skips the share-limit search
                // below.
                Boolean isUseOne = false;
                Boolean hasValidTableName = false;
                String logTableNmae = "";
                DatalogShardingCfgPO datalogShardingCfgPO = datalogShardingCfgService.getByAppId(appId, user);
                if (datalogShardingCfgPO != null) {
                    isUseOne = true;
                    DatalogShardingDtPO validDtPO = ebFormDataLogCfgComponent.getValidDt(datalogShardingCfgPO, user);//已经存在的配置
                    if (validDtPO != null) {
                        hasValidTableName = true;
                        // If no table record exists for the mapping's mainId, a record is built in
                        // memory from the mapping's name and mainId so existAndPlusOne can still
                        // add the mapping and write a count for that id; its used count is unset,
                        // so existAndPlusOne passes it to Util.getIntValue with default 0.
                        DatalogShardingPO datalogShardingPO = datalogShardingService.getById(validDtPO.getMainId());
                        if (datalogShardingPO == null) {
                            datalogShardingPO = new DatalogShardingPO();
                            datalogShardingPO.setLogtableName(validDtPO.getLogtableName());
                            datalogShardingPO.setId(validDtPO.getMainId());
                        }
                        existAndPlusOne(datalogShardingPO, objId, user);
                        logTableNmae = validDtPO.getLogtableName();
                    }
                }
                if (!hasValidTableName) {
                    // The share limit comes from configuration via Util.getIntValue; only tables
                    // with a used count below it are candidates, and the first one returned is
                    // taken.
                    List<DatalogShardingPO> datalogShardingPOS = datalogShardingService.getByUsedCountLessThan(Util.getIntValue(
                            ebuilderConfiguration.getDatalogShareCount()));
                    if (datalogShardingPOS != null && datalogShardingPOS.size() > 0) {
                        // existAndPlusOne both saves this object's mapping and raises the table's
                        // count, so a table can fill up over successive calls until it drops out
                        // of this query.
                        DatalogShardingPO datalogShardingPO = datalogShardingPOS.get(0);
                        existAndPlusOne(datalogShardingPO, objId, user);
                        logTableNmae = datalogShardingPO.getLogtableName();
                    } else {
                        //创建新的表名
                        logTableNmae = this.generateDatalogTableName(objId, user);
                    }
                }
                if (isUseOne && !hasValidTableName) {//如果存在配置，且配置的数据是无效的，那么就需要把获取到的表名重新赋值到配置中
                    datalogShardingCfgPO.setPrimaryObjId(objId);
                    datalogShardingCfgPO.setLogtableName(logTableNmae);
                    datalogShardingCfgService.update(datalogShardingCfgPO, user);
                }
                return logTableNmae;
            }
            return datalogShardingdtPO.getLogtableName();
        });
    }

    /**
     * Inserts a new mapping row for objId pointing at the given table, with a fresh id, creator
     * and tenant, then sets the table's use count to the count held in the passed record plus one
     * (4 becomes 5). It does not check for an existing mapping; the caller in this class checks
     * getByObjId first.
     */
    public DatalogShardingDtPO existAndPlusOne(DatalogShardingPO datalogShardingPO,Long objId,SimpleEmployee user)
    {
        DatalogShardingDtPO datalogShardingdtPO_add = new DatalogShardingDtPO();
        datalogShardingdtPO_add.setId(IdGenerator.generate());
        datalogShardingdtPO_add.setCreator(user.getEmployeeId());
        datalogShardingdtPO_add.setTenantKey(user.getTenantKey());
        datalogShardingdtPO_add.setLogtableName(datalogShardingPO.getLogtableName());
        datalogShardingdtPO_add.setMainId(datalogShardingPO.getId());
        datalogShardingdtPO_add.setObjId(objId);
        datalogShardingDtService.save(datalogShardingdtPO_add);

        // The new count is computed from the record as it was loaded, not re-read from storage.
        datalogShardingService.updateUseCount(datalogShardingPO.getId(),Util.getIntValue(datalogShardingPO.getUsedCount(),0)+1);
        return datalogShardingdtPO_add;
    }

    /**
     * Under the distributed lock, reads the highest table number, adds one and names the table
     * form_datalogs plus that number (highest 7 gives form_datalogs8). It saves the table record
     * and this object's mapping, releases the lock in finally, and then creates the physical table
     * only if a name was set. Errors inside the locked block are logged and the method returns
     * whatever name had been set by then.
     */
    private String generateDatalogTableName(Long objId,SimpleEmployee user)
    {
        String tableName = "";
        // One fixed key for all tenants, so only one caller at a time computes the next number.
        String lockKey = "weaver:ebuilderform:generateDatalogTableName";
        try {
            distributionLockInterface.tryLock(lockKey);
        } catch (Exception e) {
        }
        try {
            String fname_main = "form_datalogs";
            Integer maxNumber = this.datalogShardingService.getMaxNumber();
            maxNumber += 1;
            tableName = fname_main + maxNumber;
            DatalogShardingPO datalogShardingPO = new DatalogShardingPO();
            datalogShardingPO.setId(IdGenerator.generate());
            datalogShardingPO.setCreator(user.getEmployeeId());
            datalogShardingPO.setTenantKey(user.getTenantKey());
            datalogShardingPO.setLogtableName(tableName);
            datalogShardingPO.setLogtableNumber(maxNumber);
            // Starts at 1 because the mapping saved below makes this object the first user;
            // existAndPlusOne is not called on this path.
            datalogShardingPO.setUsedCount(1);
            datalogShardingService.save(datalogShardingPO);

            DatalogShardingDtPO datalogShardingdtPO = new DatalogShardingDtPO();
            datalogShardingdtPO.setId(IdGenerator.generate());
            datalogShardingdtPO.setCreator(user.getEmployeeId());
            datalogShardingdtPO.setTenantKey(user.getTenantKey());
            datalogShardingdtPO.setLogtableName(tableName);
            datalogShardingdtPO.setMainId(datalogShardingPO.getId());
            datalogShardingdtPO.setObjId(objId);
            datalogShardingDtService.save(datalogShardingdtPO);
        } catch (Exception e) {
            log.error("generateDatalogTableName 异常!!", e);
        }finally {
            try {
                distributionLockInterface.unLock(lockKey);
            } catch (Exception e) {
                log.error("generateDatalogTableName unLock 异常!!", e);
            }
        }
        // The table and its indexes are created after the lock is released, and are skipped when
        // no name was produced.
        if (Util.isNotEmpty(tableName)) {
            createTableStructure(tableName);
        }
        return tableName;
    }

    /**
     * Builds the datalog column list (name, type, length) and hands it to the create-table
     * manager, then adds eight indexes named idx_<table>_<suffix>, e.g. idx_form_datalogs8_tk. The
     * indexes on tenant_key, delete_type and update_time name columns that this list does not
     * declare.
     */
    private void createTableStructure(String tableName) {
        //创建表结构
        List<FormTableColumnCreateDto> columns = new ArrayList<>();
        FormTableColumnCreateDto log_date = new FormTableColumnCreateDto("log_date", "datetime", null, null, null, null);
        FormTableColumnCreateDto log_operator = new FormTableColumnCreateDto("log_operator", "bigint", 20, null, null, null);
        FormTableColumnCreateDto targetid = new FormTableColumnCreateDto("targetid", "bigint", 20, null, null, null);
        FormTableColumnCreateDto operatetype = new FormTableColumnCreateDto("operatetype", "varchar", 50, null, null, null);
        FormTableColumnCreateDto params = new FormTableColumnCreateDto("params", "longtext", null, null, null, null);
        FormTableColumnCreateDto clientip = new FormTableColumnCreateDto("clientip", "varchar", 50, null, null, null);
        FormTableColumnCreateDto device = new FormTableColumnCreateDto("device", "varchar", 500, null, null, null);
        FormTableColumnCreateDto operatorname = new FormTableColumnCreateDto("operatorname", "varchar", 100, null, null, null);
        FormTableColumnCreateDto interfacename = new FormTableColumnCreateDto("interfacename", "varchar", 100, null, null, null);
        FormTableColumnCreateDto requesturl = new FormTableColumnCreateDto("requesturl", "varchar", 200, null, null, null);
        FormTableColumnCreateDto requesturi = new FormTableColumnCreateDto("requesturi", "varchar", 200, null, null, null);
        FormTableColumnCreateDto operatetypename = new FormTableColumnCreateDto("operatetypename", "varchar", 100, null, null, null);
        FormTableColumnCreateDto fromterminal = new FormTableColumnCreateDto("fromterminal", "varchar", 100, null, null, null);
        columns.add(log_date);
        columns.add(log_operator);
        columns.add(targetid);
        columns.add(operatetype);
        columns.add(params);
        columns.add(clientip);
        columns.add(device);
        columns.add(operatorname);
        columns.add(interfacename);
        columns.add(requesturl);
        columns.add(requesturi);
        columns.add(operatetypename);
        columns.add(fromterminal);
        FormTableColumnCreateDto uuid = new FormTableColumnCreateDto("uuid", "varchar", 36, null, null, null);
        columns.add(uuid);
        FormTableColumnCreateDto targetname = new FormTableColumnCreateDto("targetname", "text", null, null, null, null);
        columns.add(targetname);
        FormTableColumnCreateDto modulename = new FormTableColumnCreateDto("modulename", "varchar", 100, null, null, null);
        columns.add(modulename);
        FormTableColumnCreateDto functionname = new FormTableColumnCreateDto("functionname", "varchar", 100, null, null, null);
        columns.add(functionname);
        FormTableColumnCreateDto operatedesc = new FormTableColumnCreateDto("operatedesc", "varchar", 3000, null, null, null);
        columns.add(operatedesc);
        FormTableColumnCreateDto belongmainid = new FormTableColumnCreateDto("belongmainid", "varchar", 36, null, null, null);
        columns.add(belongmainid);
        FormTableColumnCreateDto groupid = new FormTableColumnCreateDto("groupid", "varchar", 50, null, null, null);
        columns.add(groupid);
        FormTableColumnCreateDto groupnamelabel = new FormTableColumnCreateDto("groupnamelabel", "varchar", 1000, null, null, null);
        columns.add(groupnamelabel);
        FormTableColumnCreateDto redoservice = new FormTableColumnCreateDto("redoservice", "varchar", 200, null, null, null);
        columns.add(redoservice);
        FormTableColumnCreateDto redocontext = new FormTableColumnCreateDto("redocontext", "longtext", null, null, null, null);
        columns.add(redocontext);
        FormTableColumnCreateDto cancelservice = new FormTableColumnCreateDto("cancelservice", "varchar", 200, null, null, null);
        columns.add(cancelservice);
        FormTableColumnCreateDto cancelcontext = new FormTableColumnCreateDto("cancelcontext", "longtext", null, null, null, null);
        columns.add(cancelcontext);
        FormTableColumnCreateDto totalruntime = new FormTableColumnCreateDto("totalruntime", "bigint", 20, null, null, null);
        columns.add(totalruntime);
        FormTableColumnCreateDto mainruntime = new FormTableColumnCreateDto("mainruntime", "bigint", 20, null, null, null);
        columns.add(mainruntime);
        FormTableColumnCreateDto log_result = new FormTableColumnCreateDto("log_result", "varchar", 100, null, null, null);
        columns.add(log_result);
        FormTableColumnCreateDto resultdesc = new FormTableColumnCreateDto("resultdesc", "text", null, null, null, null);
        columns.add(resultdesc);
        FormTableColumnCreateDto old_content = new FormTableColumnCreateDto("old_content", "varchar", 3000, null, null, null);
        columns.add(old_content);
        FormTableColumnCreateDto link_type = new FormTableColumnCreateDto("link_type", "varchar", 20, null, null, null);
        columns.add(link_type);
        // These two columns correspond to the link_id and old_link_id that addDatalog sets on each
        // LoggerContext.
        FormTableColumnCreateDto link_id = new FormTableColumnCreateDto("link_id", "bigint", 20, null, null, null);
        columns.add(link_id);
        FormTableColumnCreateDto old_link_id = new FormTableColumnCreateDto("old_link_id", "bigint", 20, null, null, null);
        columns.add(old_link_id);
        ebFormCreateTableManager.createTable(tableName, columns);
        // Index names embed the table name, so each generated table gets its own index names.
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_tk", tableName, "tenant_key");
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_dt", tableName, "delete_type");
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_tid", tableName, "targetid");
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_ot", tableName, "operatetype");
        // Composite index over update_time and delete_type, given as a comma-separated column
        // string.
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_ud", tableName, "update_time,delete_type");
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_lt", tableName, "link_type");
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_li", tableName, "link_id");
        objSystemFieldInitDao.addIndex("idx_" + tableName + "_oli", tableName, "old_link_id");
    }

    /**
     * 解除表单与datalog分表的关联，减少分表使用数并删除该表单的日志数据
     * @param objId
     * @param user
     */
    public void deleteDatalogTable(Long objId, SimpleEmployee user)
    {
        // Does nothing when the object has no mapping. Otherwise it lowers the table's count under
        // a lock, then deletes the mapping and the object's rows from that table.
        DatalogShardingDtPO datalogShardingdtPO = datalogShardingDtService.getByObjId(objId,user);
        if(datalogShardingdtPO != null){
            DatalogShardingPO datalogShardingPO = this.datalogShardingService.getById(datalogShardingdtPO.getMainId());
            // The lock key includes the table name, so decrements on one table run one at a time
            // while different tables do not contend.
            String lockKey = "weaver:ebuilderform:dropDatalogTable:"+datalogShardingPO.getLogtableName();
            try {
                distributionLockInterface.tryLock(lockKey);
            } catch (Exception e) {
            }
            try {
                // Clamped at zero: a count of 0 would give -1 and is stored as 0.
                int usedCount = datalogShardingPO.getUsedCount().intValue()-1;
                if(usedCount < 0)
                    usedCount = 0;
                datalogShardingService.updateUseCount(datalogShardingPO.getId(),usedCount);
            } catch (Exception e) {
                log.error("dropDatalogTable 异常!!", e);
            }finally {
                try {
                    distributionLockInterface.unLock(lockKey);
                } catch (Exception e) {
                    log.error("dropDatalogTable unLock 异常!!", e);
                }
            }
            // Mapping and log rows are removed after the lock is released; a failed count update
            // is only logged and does not stop these deletes.
            datalogShardingDtService.delById(datalogShardingdtPO.getId(),user);
            EbuilderObjComInfo obj=comInfoCache.getCacheById(EbuilderObjComInfo.class,objId);
            // Log rows are deleted from the mapping's table, matched by the cached object's form
            // id and id.
            datalogShardingDtService.delDataLog(datalogShardingdtPO.getLogtableName(),obj.getFormId(),obj.getId(),user);
        }
    }

    /**
     * 异步解除应用下所有表单与datalog分表的关联
     * @param appId
     * @param user
     */
    public void deleteDatalogTableByAppIdWithThread(Long appId, SimpleEmployee user)
    {
        // Selects the app's objects whose delete type is any of 0 to 3, not just one state.
        ObjParam objParam = new ObjParam();
        objParam.setAppId(appId);
        objParam.setDeleteType(Arrays.asList(0,1,2,3));
        List<ObjPO> objPOs = objBaseService.getByObjParam(objParam,user);
        // Objects are loaded on the caller's thread and only the loop runs on the pool; an empty
        // result submits nothing, and the method returns before any deletion finishes.
        if(objPOs != null && objPOs.size() > 0){
            executor_delete.execute(() -> {
                // Sets up tenant information on the pool thread from the passed employee before
                // any per-object call.
                UserUtils.buildTenantInfo(user);
                for(ObjPO objPO : objPOs){
                    deleteDatalogTable(objPO.getId(),user);
                }
            });
        }
    }

    /**
     * 异步为应用下的物理表单分配datalog表，必要时创建新表
     * @param appId
     * @param employee
     */
    public void createDatalogTableByAppIdWithThread(Long appId,SimpleEmployee employee)
    {
        // Only objects of the app with table type "physical" are selected for table assignment.
        ObjParam objParam = new ObjParam();
        objParam.setTableType("physical");
        objParam.setAppId(appId);
        List<ObjPO> objPOs = objBaseService.getByObjParam(objParam,employee);
        if(objPOs != null && objPOs.size() > 0){
            // Each object goes through addDatalogTableName, so objects that already have a mapping
            // keep their table and only unmapped ones are assigned.
            executor_create.execute(() -> {
                UserUtils.buildTenantInfo(employee);
                for(ObjPO objPO : objPOs){
                    addDatalogTableName(appId,objPO.getId(),employee);
                }
            });
        }
    }
}
