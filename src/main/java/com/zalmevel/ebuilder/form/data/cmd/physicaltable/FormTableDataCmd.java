/*
 * Writes system data rows for objects backed by a physical table and turns raw row maps into Data
 * objects. Each batch method first verifies the object's route. It returns quietly if the object
 * is not physical, has no table name, or the list is empty. Otherwise it writes each chunk to the
 * system data table and then pushes the same chunk into the object's own table, all in one
 * transaction that rolls back on any exception. The static builders map column keys and optional
 * flow and classification keys onto Data.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class FormTableDataCmd {
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    /**
     * REQUIRED joins a caller's transaction if there is one, so a failure in a later chunk also
     * undoes earlier chunks and the caller's own writes.
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void batchInsertSystemData(Obj obj, List<PhysicalData> physicalDatas) {
        // The route check runs before the skip conditions, so even calls that write nothing are
        // checked.
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        String tableName = Util.null2String(obj.getTableName());
        if (!PhysicalTableUtil.checkIsPhysicalTableByObj(obj)
                || Util.isEmpty(tableName)
                || Util.isEmpty(physicalDatas)
        ) {
            return;
        }

        // 插入表数据
        List<List<PhysicalData>> partition = Lists.partition(physicalDatas, 100);
        for (List<PhysicalData> p : partition) {
            physicalTableDataDao.batchInsertData(p);

            // 刷入用户自定义表中
            physicalTableDataDao.batchUpdatePhysicalData2Table(obj.getTableName(), p);
        }

    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void batchUpdateSystemData(Obj obj, List<PhysicalData> physicalDatas) {
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        String tableName = Util.null2String(obj.getTableName());
        if (!PhysicalTableUtil.checkIsPhysicalTableByObj(obj)
                || Util.isEmpty(tableName)
                || Util.isEmpty(physicalDatas)
        ) {
            return;
        }

        // 更新表数据
        List<List<PhysicalData>> partition = Lists.partition(physicalDatas, 500);
        for (List<PhysicalData> p : partition) {
            physicalTableDataDao.batchUpdatePhysicalData(p);

            // 刷入用户自定义表中
            physicalTableDataDao.batchUpdatePhysicalData2Table(obj.getTableName(), p);
        }

    }

    /**
     * A null or empty list gives a new empty list; maps that build to nothing are skipped, so the
     * result can be shorter than the input.
     */
    public static List<Data> buildDataByDataMap(List<Map<String, Object>> datas) {
        if(Util.isEmpty(datas)) {
            return Lists.newArrayList();
        }
        List<Data> dataList = Lists.newArrayListWithExpectedSize(datas.size());
        for (Map<String, Object> dataMap : datas) {
            Data data = buildDataByDataMap(dataMap);
            if(Util.isEmpty(data)) {
                continue;
            }
            dataList.add(data);
        }
        return dataList;
    }


    /**
     * Returns null for an empty map; the base fields are always set from the snake_case keys, with
     * the conversion defaults when absent.
     */
    public static Data buildDataByDataMap(Map<String, Object> dataMap) {
        if(Util.isEmpty(dataMap)) {
            return null;
        }
        Data data = new Data();
        data.setId(Util.getLongValue(dataMap.get("id")));
        data.setFormDataId(Util.getLongValue(dataMap.get("form_data_id")));
        data.setObjId(Util.getLongValue(dataMap.get("obj_id")));
        data.setName(Util.null2String(dataMap.get("name")));
        data.setDataStatus(Util.null2String(dataMap.get("data_status")));

        // 流程相关信息
        Object flowIdObj = dataMap.get("flowId");
        // The flow and classification fields are set only when their keys hold a value, so Data
        // keeps its own defaults otherwise.
        if(Util.isNotEmpty(flowIdObj)){
            data.setFlowId(Util.getLongValue(flowIdObj));
        }

        Object currentStepObj = dataMap.get("currentStep");
        if(Util.isNotEmpty(currentStepObj)){
            data.setCurrentStep(Util.null2String(currentStepObj));
        }

        Object flowStatusObj = dataMap.get("flowStatus");
        if(Util.isNotEmpty(flowStatusObj)){
            data.setFlowStatus(Util.null2String(flowStatusObj));
        }

        //分级信息
        Object classificationLevelObj = dataMap.get("classificationLevel");
        if(Util.isNotEmpty(classificationLevelObj)){
            data.setClassification(Util.getIntValue(classificationLevelObj));
        }
        Object classificationExpireObj = dataMap.get("classificationExpire");
        if(Util.isNotEmpty(classificationExpireObj)){
            data.setClassificationExpire(Util.null2String(classificationExpireObj));
        }
        //保存原生数据
        data.setExtendParam(dataMap);

        return data;
    }
}
