/*
 * Converts a form object whose records live in shared data tables into one backed by its own
 * physical database table. convert validates the request on the caller's thread, then hands the
 * work to a pool thread running convertWithOutThread. That method has the form table service save
 * the data to a physical table and repoints the object record, then copies records page by page,
 * remapping old data ids to new ones in the form, flow and mark services. Progress, errors and a
 * busy flag go through ebCache keys built from the object id, and getProgress reads them for a
 * polling client. replaceFieldNameConfigs is a separate entry point that rewrites condition SQL
 * and trigger texts to the new column names.
 */
package com.zalmevel.ebuilder.form.base.cmd.physicaltable;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.exception.FormTableException;
import com.zalmevel.common.form.physical.service.FormTableAdvanceService;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.physicaltable.ConvertProgressDto;
import com.zalmevel.ebuilder.form.base.dto.physicaltable.ConvertToPhysicalTableDto;
import com.zalmevel.ebuilder.form.base.entity.SqlAndText;
import com.zalmevel.ebuilder.form.base.service.impl.field.FieldServiceImpl;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.utils.cache.CacheOperateUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.data.cmd.physicaltable.FormTableDataCmd;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.SimpleEbdfData;
import com.zalmevel.ebuilder.form.message.dao.TriggerBaseDao;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.dto.formrelate.WfFormDataRequestParamDto;
import com.zalmevel.workflow.mark.dto.MarkRecoredDto;
import com.zalmevel.workflow.mark.util.MarkSdkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 转换为物理表
 */
@Component
public class ConvertToPhysicalTableCmd {
    private static final Logger logger = LoggerFactory.getLogger(ConvertToPhysicalTableCmd.class);

    @Autowired
    private FormTableAdvanceService formTableAdvanceService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private TriggerBaseDao triggerBaseDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private CacheOperateUtil cacheOperateUtil;

    @Autowired
    private FormDataAPIService formDataAPIService;

    @Autowired
    private DataDao dataDao;

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private FormTableDataCmd formTableDataCmd;

    @Autowired
    private FormTableService formTableService;

    /**
     * Holds the per-object "converting_" busy flag, the "convertToPhysical_" progress string and
     * the "convertToPhysical_errmsq_" error text that connect the worker thread to getProgress.
     */
    @Autowired
    private EbCache ebCache;

    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private MarkSdkCommonUtils markSdkCommonUtils;
    @Autowired
    private DatabaseMapper databaseMapper;
    @Autowired
    private FormService formService;
    @Autowired
    private FieldServiceImpl fieldService;
    @Autowired
    private MultipleLayoutService multipleLayoutService;

    /**
     * Runs every check synchronously so a bad request fails on the caller's thread with a
     * localized AppException. It returns the table name as passed, which may be blank when the
     * worker is left to pick the name.
     */
    public String convert(ConvertToPhysicalTableDto convertToPhysicalTableDto, SimpleEmployee user) {
        Long objId = convertToPhysicalTableDto.getObjId();
        String tableName = Util.null2String(convertToPhysicalTableDto.getTableName());

        // The flag is read as a string and then turned into a boolean, so a missing or expired key
        // counts as not converting.
        boolean isConverting = Util.getBooleanValue(Util.null2String(ebCache.get("converting_" + objId)));

        if (isConverting){
            throw new AppException(SystemEnv.getHtmlLabelName(264256, "该表单正在转换物理表，请稍等再尝试"));
        }

        Obj currentObj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (Util.isEmpty(currentObj)) {
            throw new AppException(SystemEnv.getHtmlLabelName(189979,"表单不存在"));
        }
        // An object already marked "physical" has nothing to convert and is rejected before any
        // database work.
        if ("physical".equals(currentObj.getTableType())) {
            throw new AppException(SystemEnv.getHtmlLabelName(190440,"当前已是物理表无需转换"));
        }

        //验证是否是共享表新表单 才能转
        Boolean isNewform = formService.checkNewForm(Util.getLongValue(currentObj.getFormId()), user);
        if(!isNewform){
            throw new AppException(SystemEnv.getHtmlLabelName(273815,"共享表老表单不支持转换物理表"));
        }

        //检查传入的表名 sql注入
        SecurityUtil.sqlCheck(tableName);
        //验证tableName是否已存在，大于0：有相同的表名
        int num =  databaseMapper.exists(tableName);
        // A positive count means a table with this name already exists in the database, so
        // creating it again would clash.
        if (num > 0) {
            throw new AppException(SystemEnv.getHtmlLabelName(190336,"数据库中已存在相同名称的表"));
        }

        final String newTableName = tableName;
        // The call returns at once; whether the conversion succeeded is only visible later through
        // getProgress.
        EbuilderFormThreadPoolConfig.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The object's appId is passed along because the flow service needs it when
                // remapping request data ids.
                convertWithOutThread(objId, tableName, currentObj.getAppId(), user);
            }
        });

        // Seeds the progress key at "0" for 600 seconds so a poll that starts right after
        // submission finds a value.
        ebCache.set("convertToPhysical_" + objId, "0", 600);

        return newTableName;
    }

    /**
     * All failures are caught inside this method, which never throws to its caller. Each path ends
     * by deleting the busy flag, and success leaves progress at "100". The flag's 1200-second
     * lifetime means a thread that dies without reaching cleanup blocks new conversions for at
     * most twenty minutes.
     */
    public void convertWithOutThread(Long objId, String tableName, Long appId, SimpleEmployee user){
        try {
            ebCache.set("converting_" + objId, true, 1200);
            Long formId =  objDao.getFormIdById(objId, user.getTenantKey());
            // 更新物理表单
            if (Util.isNotEmpty(tableName.trim())) {
                formTableAdvanceService.saveDataToPhysical(formId, tableName, user, true);
            }else {
                formTableAdvanceService.saveDataToPhysical(formId, user, true);
            }

            FormTable formTable = formTableService.getByFormId(formId, user);
            // 更新obj表
            Obj obj = new Obj();
            obj.setId(objId);
            obj.setTableName(formTable.getTableName());
            obj.setTableType("physical");
            //检查最终表名 sql注入
            SecurityUtil.sqlCheck(obj.getTableName());
            obj.setUpdateTime(DateUtils.getCurrentTimestamp());
            objDao.convertTableToPhysical(obj);

            List<Long> formIds = new ArrayList<>();
            formIds.add(formId);
            // System fields and the layout tables are updated for this single form id once the
            // object is marked physical.
            fieldService.updateSystemFieldByFormIds(formIds,true, user);
            // 布局表同步更新
            multipleLayoutService.updateSystemLayoutByFormIds(formIds, true, user);

            // Caches are flushed only after the object row changes, so readers reload the new
            // table type and name. List caches are flushed too, and a null list result is treated
            // as empty.
            this.cacheOperateUtil.flushAllCacheByKeyDataType(objId, CacheKeyDataEnum.objId);
            this.cacheOperateUtil.flushAllCacheByKeyDataType(formId, CacheKeyDataEnum.formId);
            this.comInfoCache.removeCacheById(EbuilderObjComInfo.class, objId);
            // 清除对应列表的缓存
            List<ListPO> lists = Util.emptyOr(listBaseService.getListByObjId(objId, null, user), new ArrayList<>());
            List<Long> listIds = lists.stream().map(ListPO::getId).collect(Collectors.toList());
            for (Long id : listIds) {
                this.cacheOperateUtil.flushAllCacheByKeyDataType(id, CacheKeyDataEnum.listId);
            }

            Map<Long, Long> dataIdMap = new HashMap<>();
            Integer dataCount = dataDao.getEbdfDataCountByObjId(objId, user.getTenantKey());

            // Pages are 1-based with 1000 rows each, and totalPage is a ceiling division. For
            // example, 2500 rows give (2499)/1000+1 = 3 pages. With no rows the loop is skipped
            // and progress goes straight to "100".
            int totalPage = 1;
            int pageSize = 1000;
            int currentNum = 0;
            if (dataCount > 0) {
                totalPage = (dataCount - 1) / pageSize + 1;
                for (int currentPage = 1; currentPage <= totalPage; currentPage++) {
                    Page<SimpleEbdfData> page = new Page<>(currentPage, pageSize);
                    // The query fills the page object's records; a null record list is treated as
                    // an empty page.
                    dataDao.getEbdfDataByObjId(page, objId,user.getTenantKey());
                    List<SimpleEbdfData> ebdfDataList = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
                    // 旧数据id --> 新数据id
                    dataIdMap = ebdfDataList.stream().filter(e-> Util.isNotEmpty(e.getFormDataId())).collect(Collectors.toMap(SimpleEbdfData::getFormDataId, SimpleEbdfData::getId));
                    // 同步表
                    formDataAPIService.convertPhysicalDataId(formId, dataIdMap, user);
                    // Creator and create time are written first, then the page's ids are inserted
                    // into the physical table. The inserted rows are read back so the system field
                    // data can be filled in a single batch.
                    dataDao.updateCreatorAndCreateTime(obj.getTableName(), ebdfDataList);
                    List<String> dataIds = ebdfDataList.stream().map(e -> Util.null2String(e.getId())).collect(Collectors.toList());
                    // 物理表新增数据
                    physicalTableDataDao.addDataToPhysicalData(dataIds, obj.getTableName());
                    List<Long> dataIdList = dataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
                    List<PhysicalData> allPhysicalDataAndFlowByObjId = physicalTableDataDao.getPhysicalDataByFormTableIds(dataIdList);
                    // 更新系统字段数据
                    formTableDataCmd.batchUpdateSystemData(obj, allPhysicalDataAndFlowByObjId);
                    // Only rows that carry a flow id produce flow remapping entries. Each entry
                    // pairs the request id with the old and new data ids.
                    List<SimpleEbdfData> flowDatas = ebdfDataList.stream().filter(e -> Util.isNotEmpty(e.getFlowId())).collect(Collectors.toList());
                    //更新流程数据
                    if (Util.isNotEmpty(flowDatas)) {
                        List<WfFormDataRequestParamDto> requestParamList = new ArrayList<>();
                        for (SimpleEbdfData flowData : flowDatas) {
                            WfFormDataRequestParamDto wfFormDataRequestParamDto = new WfFormDataRequestParamDto();
                            wfFormDataRequestParamDto.setRequestId(flowData.getFlowId());
                            wfFormDataRequestParamDto.setOldDataId(flowData.getFormDataId());
                            wfFormDataRequestParamDto.setNewDataId(flowData.getId());
                            requestParamList.add(wfFormDataRequestParamDto);
                        }
                        List<String> flowIds = ebdfDataList.stream().map(e -> Util.null2String(e.getFlowId())).collect(Collectors.toList());
                        dataDao.updateFlowDataForTurnToPhysical(flowIds, user.getTenantKey());
                        ebuilderFlowForFormService.updateDataIdByRequestIdAndDataId(appId,requestParamList,user.getTenantKey());
                    }

                    // Mark records are remapped for every row on the page, with the old form data
                    // id as the old request id and the new id as the new one.
                    List<MarkRecoredDto> markRecoredDtoList = new ArrayList<>();
                    for (SimpleEbdfData ebdfData : ebdfDataList) {
                        MarkRecoredDto markRecoredDto = new MarkRecoredDto();
                        markRecoredDto.setOldRequestId(ebdfData.getFormDataId());
                        markRecoredDto.setNewRequestId(ebdfData.getId());
                        markRecoredDtoList.add(markRecoredDto);
                    }
                    //修改标记的requestId
                    markSdkCommonUtils.updateBatchRequestIdByOldRequestId(markRecoredDtoList, user.getTenantKey());

                    // Progress is the share of rows covered so far. With 2500 rows, page 1 gives
                    // 1000*1*100/2500 = 40.00 and page 2 gives 80.00. The last page is pinned to
                    // 99.99 because the formula would give 120, and "100" is written only after
                    // the final data update.
                    double progress = (double) (pageSize * currentPage * 100) / dataCount;
                    if(currentPage == totalPage){
                        progress = 99.99;
                    }
                    String rate = String.format("%.2f", progress);

                    ebCache.set("convertToPhysical_" + objId, rate, 600);
                }

                // Runs once after all pages are copied, marking the object's source data as turned
                // to physical.
                dataDao.updateEbdfDataForTurnToPhysical(objId, user.getTenantKey());
            }
            ebCache.set("convertToPhysical_" + objId, "100", 600);
            ebCache.del("converting_" + objId);
        } catch (FormTableException e){
            // Both handlers reset progress to "0" and keep the error text for only 60 seconds,
            // while the progress key lasts 600. FormTableException supplies its action message;
            // other exceptions supply getMessage.
            ebCache.set("convertToPhysical_" + objId, "0", 600);
            ebCache.set("convertToPhysical_errmsq_" + objId, e.getActionMsg().getMessage(), 60);
            ebCache.del("converting_" + objId);
            logger.error("ConvertToPhysicalTableCmd>>>>>>FormTableException>>>>>", e);

        }catch (Exception e){
            ebCache.set("convertToPhysical_" + objId, "0", 600);
            ebCache.set("convertToPhysical_errmsq_" + objId, e.getMessage(), 60);
            ebCache.del("converting_" + objId);
            logger.error("ConvertToPhysicalTableCmd>>>>>>Exception>>>>>", e);
        }
    }


    /**
     * 替换触发器、联动展示编辑中的字段名
     */
    public void replaceFieldNameConfigs(Long objId, SimpleEmployee user){
        // 查询当前对象 建模联动展示配置 替换sql
        List<ConditionEditor> conditionEditors = physicalTableDataDao.getConditionEditorsByObjId(objId);
        // Each condition editor's SQL is regenerated from its stored root data with a
        // tenant-specific generator, then all editors are saved in one batch. Nothing is written
        // when the object has none.
        if (conditionEditors.size() > 0){
            for (ConditionEditor conditionEditor : conditionEditors){
                SqlAndText sqlAndText = new PhysicalTableSqlUtil(user.getTenantKey()).generateSql(conditionEditor.getRootdata());
                conditionEditor.setConditionsql(sqlAndText.getSql());
            }
            physicalTableDataDao.batchUpdateConditionSql(conditionEditors);
        }
        // 替换字段名
        List<TriggerBase> triggerBases = triggerBaseDao.selectTriggerListByObjId(objId,user.getTenantKey());
        // For every trigger and every field, "$field_<number>$" tokens and
        // data-id="field_<number>" attributes in the title and trigger text are replaced with the
        // column name mapped from the field id. Because replaceAll treats its pattern as a regex,
        // the dollar signs are escaped on both sides, and "\\$" in the replacement yields a
        // literal $.
        if (triggerBases.size() > 0){
            Long formId =  objDao.getFormIdById(objId, user.getTenantKey());
            Map<String, String> fieldIdToFieldColumnNameMap = this.physicalTableUtil.getFieldsIdToNameMap(formId, user);
            List<Field> fields = fieldPublicDao.getFieldsByObjId(objId, user);
            for (TriggerBase triggerBase : triggerBases){
                for (Field field : fields){
                    String title = triggerBase.getTitle();
                    String triggertext = triggerBase.getTriggerText();
                    String oldFieldName = "field_" + field.getNumber();
                    String newFieldName = fieldIdToFieldColumnNameMap.get(Util.null2String(field.getId()));
                    title = title.replaceAll("\\$" + oldFieldName + "\\$", "\\$" + newFieldName + "\\$");
                    title = title.replaceAll("data-id=\"" + oldFieldName + "\"", "data-id=\"" + newFieldName + "\"");

                    triggertext = triggertext.replaceAll("\\$" + oldFieldName + "\\$", "\\$" + newFieldName + "\\$");
                    triggertext = triggertext.replaceAll("data-id=\"" + oldFieldName + "\"", "data-id=\"" + newFieldName + "\"");

                    triggerBase.setTitle(title);
                    triggerBase.setTriggerText(triggertext);
                }
            }
            // All edited triggers are written back in one batch after every field has been applied
            // to every trigger.
            physicalTableDataDao.batchUpdateTriggerBase(triggerBases);
        }
    }

    /**
     * A stored error takes precedence and is rethrown as an AppException, so polls fail during the
     * 60 seconds the message is kept. After that they see the "0" progress value. A missing
     * progress key comes back as an empty string.
     */
    public ConvertProgressDto getProgress(Long objId) {
        ConvertProgressDto convertProgressDto = new ConvertProgressDto();
        String errMsg = Util.null2String(ebCache.get("convertToPhysical_errmsq_" + objId) );
        if ( Util.isNotEmpty(errMsg)){
            throw new AppException(errMsg);
        }
        convertProgressDto.setProgress(Util.null2String(ebCache.get("convertToPhysical_" + objId)));
        return convertProgressDto;
    }


}
