/*
 * Turns a list of pre-allocated data ids into base records of one form and saves them in a single
 * batch through either the physical-table data service or the regular data service, chosen per
 * form. When classification is switched on for the form and the employee's tenant, each record is
 * first stamped with the employee's default resource classification level and its expiry. All
 * `createFormData` overloads funnel into the six-argument one, which returns one code/message map
 * if the batch service reports an error, otherwise one id map per saved record, and an empty list
 * if anything throws. Two static thread-locals expose per-thread import data.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.batch;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.batch.entity.MergeSheet;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.excel.model.RelateData;
import com.zalmevel.common.form.formapi.FormDataImportAPIService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dto.DataStrategy;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.FormDataCommonUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonImportServiceImpl")
public class EbCommonImportServiceImpl {

    //导入过程中附加的权限信息
    public static final ThreadLocal<Map<String, Object>> impExpRightInfoThreadLocal = new ThreadLocal<>();

    public static final int REDIS_EXPIRE_TIME = 28800;// 8小时

    /**
     * Keyed by string to inner maps of `RelateData`; being a `ThreadLocal`, each thread sees only
     * the value it set itself.
     */
    public static final ThreadLocal<Map<String, Map<String, RelateData>>> threadRelateDataMap = new ThreadLocal<>();

    @Autowired
    FormDataImportAPIService formDataImportAPIService;

    @Autowired
    EbCommonListDao ebCommonlistDao;

    @Autowired
    ObjDao objDao;

    @Autowired
    BaseCache baseCache;
    @Autowired
    DataService dataService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableDataService physicalTableDataService;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    private static final Logger log = LoggerFactory.getLogger(EbCommonImportServiceImpl.class);


    /**
     * Static and non-final, so a change made through any instance is seen by every instance in the
     * JVM.
     */
    public static boolean enableImport = true;


    /**
     * Immutable holder: every field is final and set once in the constructor, but the lists, maps
     * and JSON are stored as the given references, so their contents can still change.
     */
    private static class BeforeImportEntity {
        public final JSONObject json;
        public final boolean updateImp;
        public final List<Integer> canNotIndex;
        public final String splitStr;
        public final boolean required;
        public final boolean enableDataCompute;
        public final boolean relateField;
        public final boolean defaultDetail;
        public final Boolean autoAdd;
        public final List<MergeSheet> mergeSheets;
        public final List<EditableComponent> list;
        public final boolean doubleHeader;
        public final List<Map> mainHeaderList;
        public final List<Map> detailHeaderList;
        public final List<List<Map<String, String>>> groupRowDataList;
        public final Map<String, List<String>> keyMap;
        public final Set<String> mainFormFields;
        public final String updateFields;
        public final Map<String, Integer> showCountMap;
        public final Map<String, Integer> fieldIdMap;
        public final List<List<Map<String, String>>> updateGroupRowDataList;
        public final boolean isPhysicalTable;
        public final Map<String, String> fieldNames;
        public final com.zalmevel.ebuilder.form.client.entity.obj.Obj obj;

        public BeforeImportEntity(JSONObject json, boolean updateImp, List<Integer> canNotIndex, String splitStr,
                                   boolean required, boolean enableDataCompute, boolean relateField, boolean defaultDetail,
                                   Boolean autoAdd, List<MergeSheet> mergeSheets, List<EditableComponent> list, boolean doubleHeader,
                                   List<Map> mainHeaderList, List<Map> detailHeaderList, List<List<Map<String, String>>> groupRowDataList,
                                   Map<String, List<String>> keyMap, Set<String> mainFormFields, String updateFields,
                                   Map<String, Integer> showCountMap, Map<String, Integer> fieldIdMap,
                                   List<List<Map<String, String>>> updateGroupRowDataList, boolean isPhysicalTable, Map<String, String> fieldNames,
                                   Obj obj) {
            this.json = json;
            this.updateImp = updateImp;
            this.canNotIndex = canNotIndex;
            this.splitStr = splitStr;
            this.required = required;
            this.enableDataCompute = enableDataCompute;
            this.relateField = relateField;
            this.defaultDetail = defaultDetail;
            this.autoAdd = autoAdd;
            this.mergeSheets = mergeSheets;
            this.list = list;
            this.doubleHeader = doubleHeader;
            this.mainHeaderList = mainHeaderList;
            this.detailHeaderList = detailHeaderList;
            this.groupRowDataList = groupRowDataList;
            this.keyMap = keyMap;
            this.mainFormFields = mainFormFields;
            this.updateFields = updateFields;
            this.showCountMap = showCountMap;
            this.fieldIdMap = fieldIdMap;
            this.updateGroupRowDataList = updateGroupRowDataList;
            this.isPhysicalTable = isPhysicalTable;
            this.fieldNames = fieldNames;
            this.obj = obj;
        }
    }


    /**
     * 生成自定义表单数据
     *
     * @param ids
     * @param employee
     * @param objid
     */
    public List<Map<String, Object>> createFormData(List<Long> ids, SimpleEmployee employee, Long objid) {
        // Delegates with a fresh empty names list to the four-argument overload, which adds a null
        // `batchId` and the add operation type.
        return createFormData(ids, new ArrayList<>(), employee, objid);
    }

    /**
     * 生成自定义表单数据
     *
     * @param ids
     * @param employee
     * @param objid
     * @param batchId
     */
    public List<Map<String, Object>> createFormData(List<Long> ids, SimpleEmployee employee, Long objid, Long batchId) {
        // Uses an empty names list, keeps the given `batchId` and fixes the operation type to add.
        return createFormData(ids, new ArrayList<>(), employee, objid, batchId, DataOperateType.add);
    }

    /**
     * 生成自定义表单数据
     *
     * @param ids      自定义表单数据的ids
     * @param names    自定义表单数据的名称
     * @param employee 创建人
     * @param objid    自定义表单的id
     * @return List<Map < String, Object>> 数据集合
     */
    public List<Map<String, Object>> createFormData(List<Long> ids, List<String> names, SimpleEmployee employee, Long objid) {
        // The null `batchId` and the add type are the defaults every shorter overload ends up
        // with.
        return createFormData(ids, names, employee, objid, null, DataOperateType.add);
    }

    /**
     * 生成自定义表单数据
     *
     * @param ids      自定义表单数据的ids
     * @param names    自定义表单数据的名称
     * @param employee 创建人
     * @param objid    自定义表单的id
     * @param batchId    批量编辑导入标识
     * @return List<Map < String, Object>> 数据集合
     */
    public List<Map<String, Object>> createFormData(List<Long> ids, List<String> names, SimpleEmployee employee, Long objid, Long batchId) {
        return createFormData(ids, names, employee, objid, batchId, DataOperateType.add);
    }

    /**
     * 生成自定义表单数据
     *
     * @param ids      自定义表单数据的ids
     * @param names    自定义表单数据的名称
     * @param employee 创建人
     * @param objid    自定义表单的id
     * @param batchId    批量编辑导入标识
     * @param dataOperateType 数据操作类型
     * @return List<Map < String, Object>> 数据集合
     */
    public List<Map<String, Object>> createFormData(List<Long> ids, List<String> names, SimpleEmployee employee, Long objid, Long batchId, DataOperateType dataOperateType) {
        // The whole body is inside the try, so any failure, whether in classification lookup,
        // saving or result mapping, is logged and returned as an empty list rather than thrown.
        try {
            log.info("createFormData 开始处理数据插入，formDataIds = {}, objId = {}", ids, objid);
            // The loop reads `names` at the same index as `ids`, so a non-empty `names` is matched
            // to `ids` by position.
            int size = ids.size();
            //查询默认的资源密级
            Integer defaultResClassificationLevel = classficationHelper.getUserDefaultResClassificationLevel(employee);
            // Stays null unless classification is on, in which case the expiry is derived from the
            // default level fetched above.
            String classificationExpire = null;
            boolean openClassfication = classficationHelper.openClassfication(objid, employee.getTenantKey());
            if (openClassfication) {
                classificationExpire = classficationHelper.getResClassificationExpire(defaultResClassificationLevel, employee);
            }
            log.info("获取处理的资源密级 defaultResClassificationLevel = {}, classificationExpire = {}", defaultResClassificationLevel, classificationExpire);
            List<Data> targetDatas = Lists.newArrayListWithExpectedSize(size);
            for (int i = 0; i < size; i++) {
                Long dataId = ids.get(i);
                // `dataId` is passed in both id positions of the base record.
                Data targetData = FormDataCommonUtil.buildBaseData(objid, dataId, dataId);
                // An empty names list gives every record the name ""; a null entry in a non-empty
                // list also becomes "".
                targetData.setName(Util.isEmpty(names) ? "" : Util.null2String(names.get(i)));
                if (openClassfication) {
                    // Stamps the default level and expiry computed once before the loop onto each
                    // record, so all records in one call share the same values.
                    FormDataCommonUtil.handleClassification(targetData, defaultResClassificationLevel, classificationExpire);
                }
                log.info("创建规则数据回调,生成数据formdataid：" + ids.get(i));
                targetDatas.add(targetData);
            }
            EbuilderListConfig listConfig = ebuilderConfiguration.getListConfig();
            // Asynchronous permission handling is used only when the configuration flag is on and
            // the batch reaches the configured size; with a threshold of 500, 499 records stay
            // synchronous and 500 switch to async.
            boolean asyncPermission = listConfig.getCsvImportPermissionAsync() && targetDatas.size() >= listConfig.getCsvImportPermissionAsyncDataSize();
            FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
            formTableDatasDto.setObjId(objid);
            formTableDatasDto.setSimpleEmployee(employee);
            // The second flag carries the `asyncPermission` decision computed above.
            formTableDatasDto.setDataStrategy(new DataStrategy(true, asyncPermission, false, true));
            formTableDatasDto.setDatas(targetDatas);
            // Marks the batch as coming from an Excel import, and the `batchId` and operation type
            // are passed through unchanged.
            formTableDatasDto.setFrom("excelImport");
            formTableDatasDto.setBatchId(batchId);
            formTableDatasDto.setDataOperateType(dataOperateType);
            FormTableDataRes formTableDataRes = null;
            // Left null rather than false for regular tables, so the `isPhysical` key in each
            // result map is either true or null.
            Boolean isPhysical = null;
            // The form's id decides the target: physical-table forms go to
            // `PhysicalTableDataService`, all others to `DataService`, both receiving the same
            // DTO.
            if (physicalTableUtil.checkIsPhysicalTableByObjId(objid)) {
                isPhysical = true;
                formTableDataRes = physicalTableDataService.batchAdd(formTableDatasDto);
            } else {
                formTableDataRes = dataService.batchAdd(formTableDatasDto);
            }

            Integer code = formTableDataRes.getCode();
            String message = formTableDataRes.getMessage();
            // Only when both code and message are non-empty is the result treated as an error and
            // a single map with them returned instead of record ids; with just one of them
            // present, the saved records are mapped as normal.
            if (Util.isNotEmpty(code) && Util.isNotEmpty(message)) {
                Map<String, Object> codeMessage = MapUtil.constructMap(
                        "code", code,
                        "message", message);
                return Collections.singletonList(codeMessage);
            }
            List<Data> datasRes = formTableDataRes.getDatas();
            List<Map<String, Object>> resultDatas = Lists.newArrayListWithExpectedSize(datasRes.size());
            // Builds one map per record returned by the batch service, so the result follows that
            // service's list rather than the input ids.
            for (Data datasRe : datasRes) {
                Map<String, Object> resultData = Maps.newHashMapWithExpectedSize(5);
                // Both ids are turned into strings through `null2String`.
                resultData.put("id", Util.null2String(datasRe.getId()));
                resultData.put("form_data_id", Util.null2String(datasRe.getFormDataId()));
                resultData.put("isPhysical", isPhysical);
                resultDatas.add(resultData);
            }
            return resultDatas;
        } catch (Exception e) {
            // Logs the message with the full stack trace before the empty list is returned.
            log.error("==插入数据出错==" + e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * 处理资源密级
     *
     * @param targetData
     * @param defaultResClassificationLevel
     * @param classificationExpire
     */
    public void handleClassification(Map<String, Object> targetData, Integer defaultResClassificationLevel, String classificationExpire) {
        // Writes both keys into the given map, replacing any values already stored under them; a
        // null expiry is written as null.
        targetData.put("classificationLevel", defaultResClassificationLevel);
        targetData.put("classificationExpire", classificationExpire);
    }

}
