/*
 * Keeps track of which sharded data-log table an application writes to. A cfg record per app names
 * the log table and a primary object. A dt record per object maps it to a log table and a sharding
 * id, and sharding records hold usage counts. assignAppUseOneLogTable creates the cfg on first
 * use, gives every object of the app a dt row, and moves them all onto one table while adjusting
 * the counts. getValidDt later re-checks a cfg and repoints it when its table no longer matches.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingCfgPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingDtPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalog.po.DatalogShardingPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingCfgService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingDtService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalog.DatalogShardingService;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormDataLogCfgComponent {
    @Autowired
    private DatalogShardingDtService datalogShardingDtService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DatalogShardingCfgService datalogShardingCfgService;
    @Autowired
    private DatalogShardingService datalogShardingService;
    @Autowired
    private ObjBaseService objBaseService;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;

    /**
     * 获取业务应用标记相关表可用的分表名
     *
     * @param datalogShardingCfgPO
     * @param employee
     * @return
     */
    public DatalogShardingDtPO getValidDt(DatalogShardingCfgPO datalogShardingCfgPO, SimpleEmployee employee) {
        // The cfg is still valid only if its primary object exists in the same app and that
        // object's dt row still names the cfg's table.
        Obj obj = objDao.selectByPrimaryKey(datalogShardingCfgPO.getPrimaryObjId(), employee.getTenantKey());
        if (obj != null && Util.null2String(obj.getAppId()).equals(Util.null2String(datalogShardingCfgPO.getAppId()))) {
            DatalogShardingDtPO datalogShardingDtPO = datalogShardingDtService.getByObjId(obj.getId(), employee);
            if (datalogShardingDtPO != null && Util.null2String(datalogShardingDtPO.getLogtableName()).equals(Util.null2String(datalogShardingCfgPO.getLogtableName()))) {
                //配置未被修改
                return datalogShardingDtPO;
            } else {
                DatalogShardingPO datalogShardingPO = datalogShardingService.getByLogTableName(datalogShardingCfgPO.getLogtableName());
                // If the cfg's table is still registered, a dt is built from the sharding record
                // and returned without saving it, and the cfg is left unchanged.
                if (datalogShardingPO != null && datalogShardingPO.getId() > 0) {
                    //还可以继续用，那就不更新datalogShardingCfgPO
                    datalogShardingDtPO=new DatalogShardingDtPO();
                    datalogShardingDtPO.setMainId(datalogShardingPO.getId());
                    datalogShardingDtPO.setLogtableName(datalogShardingPO.getLogtableName());
                    return datalogShardingDtPO;
                }
            }
        }
        // Otherwise falls back to the app's most-used table. The cfg is repointed to that object's
        // dt row and persisted.
        DatalogShardingDtPO maxUseObj = datalogShardingDtService.getMaxUseLogTableNameWithAppId(datalogShardingCfgPO.getAppId(), employee);
        if (maxUseObj != null) {
            DatalogShardingDtPO datalogShardingDtPO = datalogShardingDtService.getByObjId(maxUseObj.getObjId(), employee);
            //更新关联关系
            datalogShardingCfgPO.setPrimaryObjId(datalogShardingDtPO.getObjId());
            datalogShardingCfgPO.setLogtableName(datalogShardingDtPO.getLogtableName());
            datalogShardingCfgService.update(datalogShardingCfgPO, employee);
            return datalogShardingDtPO;
        } else {
            //没有可用的日志表，不刷新标记关系
            return null;
        }
    }

    /**
     * 默认一个应用使用一个日志表，将自动将标记表未使用的标记越来越少
     *
     * @param appId
     * @param employee
     * @return
     */
    public String assignAppUseOneLogTable(Long appId, SimpleEmployee employee) {
        // Returns the stored table name when a cfg exists. On first use it creates the cfg and
        // returns null even after assigning a table, so callers read the name afterwards through
        // getAppUseOneLogTableName.
        DatalogShardingCfgPO datalogShardingCfgPO = datalogShardingCfgService.getByAppId(appId, employee);
        if (datalogShardingCfgPO == null) {
            //还没有为应用分配过日志表
            datalogShardingCfgPO = new DatalogShardingCfgPO();
            datalogShardingCfgPO.setId(IdGenerator.generate());
            datalogShardingCfgPO.setTenantKey(employee.getTenantKey());
            datalogShardingCfgPO.setCreator(employee.getEmployeeId());
            datalogShardingCfgPO.setAppId(appId);
            //看是否有可用的日志表
            DatalogShardingDtPO maxUseObj = datalogShardingDtService.getMaxUseLogTableNameWithAppId(datalogShardingCfgPO.getAppId(), employee);
            if (maxUseObj != null) {
                // Re-reads by object id to get that object's full dt row.
                maxUseObj = datalogShardingDtService.getByObjId(maxUseObj.getObjId(), employee);
            }
            List<DatalogShardingDtPO> list = datalogShardingDtService.getByAppId(appId, employee);
            ObjParam objParam = new ObjParam();
            objParam.setAppId(appId);
            List<ObjPO> objPOS = objBaseService.getByObjParam(objParam, employee);
            // When the app has no dt rows or no objects, the cfg is saved with no table name or
            // primary object.
            if (list != null && list.size() > 0 && objPOS != null && objPOS.size() > 0) {
                List<Long> dtObjIds = list.stream().map(e -> e.getObjId()).collect(Collectors.toList());
                List<Long> allObjIds = objPOS.stream().map(e -> e.getId()).collect(Collectors.toList());
                for (Long id : allObjIds) {
                    if (!dtObjIds.contains(id)) {
                        // Adds a dt row for each object that lacks one. These rows are not part of
                        // list, so the loop below does not move them.
                        ebFormDataLogComponent.addDatalogTableName(appId, id, employee);
                    }
                }
                //有使用日志的使用日志,没有的取第一个
                DatalogShardingDtPO dtPO = maxUseObj == null ? list.get(0) : maxUseObj;
                datalogShardingCfgPO.setLogtableName(dtPO.getLogtableName());
                datalogShardingCfgPO.setPrimaryObjId(dtPO.getObjId());
                // Moves each existing dt row onto the chosen table, adjusting the counts per row.
                for (int i = 0; i < list.size(); i++) {
                    resignAndMinusOne(list.get(i), dtPO, employee);
                }
            }
            datalogShardingCfgService.add(datalogShardingCfgPO, employee);
            return null;
        }
        return datalogShardingCfgPO.getLogtableName();
    }

    /**
     * Read-only lookup: returns null when no cfg exists and never allocates a table.
     */
    public String getAppUseOneLogTableName(Long appId, SimpleEmployee employee) {
        DatalogShardingCfgPO datalogShardingCfgPO = datalogShardingCfgService.getByAppId(appId, employee);
        if (datalogShardingCfgPO == null) {
            return null;
        }
        return datalogShardingCfgPO.getLogtableName();
    }


    /**
     * 重新分配并减一
     *
     * @param currentDatalogShardingDtPO
     */
    private void resignAndMinusOne(DatalogShardingDtPO currentDatalogShardingDtPO, DatalogShardingDtPO toDatalogShardingDtPO, SimpleEmployee user) {
        // Rows already on the target table are skipped, so their counts stay unchanged.
        if (!currentDatalogShardingDtPO.getLogtableName().equals(toDatalogShardingDtPO.getLogtableName())) {
            DatalogShardingPO currentDatalogShardingPO = datalogShardingService.getById(currentDatalogShardingDtPO.getMainId());
            if (currentDatalogShardingPO != null) {
                // Decrement is clamped at 0; a usedCount of 1, 0 or null all become 0.
                Integer currentNum = Util.getIntValue(currentDatalogShardingPO.getUsedCount(), 0) - 1;
                datalogShardingService.updateUseCount(currentDatalogShardingPO.getId(), currentNum <= 0 ? 0 : currentNum);
            }
            // Only the table name and update time change on the dt row; mainId keeps its previous
            // value.
            currentDatalogShardingDtPO.setLogtableName(toDatalogShardingDtPO.getLogtableName());
            currentDatalogShardingDtPO.setUpdateTime(DateUtils.getCurrentTimestamp());
            // 更新则更新,插入则插入
            datalogShardingDtService.saveOrUpdate(currentDatalogShardingDtPO);
            // The target's count is re-read on every call, so moving three rows from other tables
            // raises it by 3.
            DatalogShardingPO toDatalogShardingPO = datalogShardingService.getById(toDatalogShardingDtPO.getMainId());
            if (toDatalogShardingPO != null) {
                datalogShardingService.updateUseCount(toDatalogShardingPO.getId(), Util.getIntValue(toDatalogShardingPO.getUsedCount(), 0) + 1);
            }
        }
    }



}
