/*
 * Supplies the field list and per-record values for aggregated HTML printing of ebuilder forms.
 * findAggregationHtmlField offers five fixed header fields with localized labels plus the fields
 * the field service returns for the target form. findPrintData takes the batch's record ids and
 * reads detail values for the requested form fields through the form API. It reads header values
 * from physical-table rows or ordinary data rows, then merges both into one map per record id. The
 * methods share no state, so each call reads fresh data from the injected services.
 */
package com.zalmevel.ebuilder.form.print;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.detail.FormDataDetailService;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.print.util.common.PrintUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;
import com.zalmevel.print.bean.domain.PrintBaseEntity;
import com.zalmevel.print.bean.domain.batch.BatchPrintContentField;
import com.zalmevel.print.bean.domain.field.PrintFieldInfo;
import com.zalmevel.print.bean.dto.aggregation.AggregationHtmlBatchDto;
import com.zalmevel.print.bean.dto.aggregation.AggregationHtmlDataDto;
import com.zalmevel.print.bean.dto.aggregation.AggregationHtmlFieldDto;
import com.zalmevel.print.bean.util.field.PrintFieldInfoUtil;
import com.zalmevel.print.bean.vo.aggregation.AggregationHtmlDataVo;
import com.zalmevel.print.bean.vo.aggregation.AggregationHtmlFieldVo;
import com.zalmevel.print.mvc.service.aggregation.html.AggregationHtmlModuleService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 高级打印-html-模块服务
 */
@Service
public class EbuilderFormAggregationHtmlModuleService implements AggregationHtmlModuleService {

    @Autowired
    private FormFieldService formFieldService;
    @Autowired
    private FormDataDetailService formDataDetailService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;

    @Override
    public AggregationHtmlFieldVo findAggregationHtmlField(AggregationHtmlFieldDto dto, SimpleEmployee employee) {
        int languageId = I18nLanguageUtil.getLangId(Util.getIntValue(Util.null2String(employee.getEmployeeId())));
        // These ids must match the keys tested in findPrintData's fixed-field branches ("name",
        // "creator", "create_time", "update_time", "id"); a fixed field with any other id gets no
        // value there.
        List<PrintFieldInfo> fixFieldList = new ArrayList<>(Arrays.asList(
                new PrintFieldInfo("name", SystemEnv.getHtmlLabelName(56053L, languageId, employee.getTenantKey(), "标题")),
                new PrintFieldInfo("creator", SystemEnv.getHtmlLabelName(53927L, languageId, employee.getTenantKey(), "创建者")),
                new PrintFieldInfo("create_time", SystemEnv.getHtmlLabelName(53868L, languageId, employee.getTenantKey(), "创建时间")),
                new PrintFieldInfo("update_time", SystemEnv.getHtmlLabelName(54277L, languageId, employee.getTenantKey(), "最后更新时间")),
                new PrintFieldInfo("id", SystemEnv.getHtmlLabelName(55955L, languageId, employee.getTenantKey(), "数据ID"))
        ));
        // A null result from the field service becomes an empty list, so the conversion below
        // always receives a list and can yield an empty form-field list.
        List<FormField> formFields = Optional.ofNullable(formFieldService.listFormFieldByFormIdAndSubFormId(dto.getTargetId(), null, 0, employee)).orElse(new ArrayList<>());
        List<PrintFieldInfo> list = PrintFieldInfoUtil.listFormFieldToPrintFieldInfo(formFields);
        return new AggregationHtmlFieldVo(fixFieldList, list);
    }

    @Override
    public AggregationHtmlDataVo findPrintData(AggregationHtmlDataDto dto, SimpleEmployee employee) {
        AggregationHtmlDataVo vo = new AggregationHtmlDataVo();
        // 请求参数
        AggregationHtmlBatchDto batchPrintData = dto.getBatchPrintData();
        Long targetId = batchPrintData.getTargetId(); // 目标id
        // This flag chooses which DAO supplies the header values further down, either
        // physical-table rows or ordinary data rows.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByFormId(targetId); // 是否是物理表单

        List<BatchPrintContentField> dataFieldList = batchPrintData.getFieldList(); // 数据源字段数据集合
        // 全量数据id集合
        List<Long> dataIdList = dataFieldList.stream().map(BatchPrintContentField::getDataId).collect(Collectors.toList());

        List<PrintFieldInfo> fixedFieldInfoList = dto.getFixedFieldInfoList(); // 固定字段信息数组
        List<PrintFieldInfo> formFieldInfoList = dto.getFormFieldInfoList(); // 表单字段信息数组

        // 表单明细字段分组map
        PrintBaseEntity detailGroup = null;
        // Detail values are fetched only when form fields were requested; otherwise detailGroup
        // stays null and each record's map holds fixed values only.
        if (PrintUtil.isNotEmpty(formFieldInfoList)) {
            List<Long> fieldIdList = new ArrayList<>();
            formFieldInfoList.stream().forEach(field -> {
                fieldIdList.add(Util.getLongValue(field.getFieldId()));
            });
            FormDataSearchEntity searchEntity = new FormDataSearchEntity();
            searchEntity.setFormId(targetId);
            searchEntity.setDataIds(dataIdList);
            searchEntity.setContainsDataDetails(true);
            searchEntity.setContainsOptionContent(true);
            // Limiting the search to the requested field ids keeps the returned detail values to
            // the columns chosen for printing.
            searchEntity.setFieldIds(fieldIdList); // 设置字段id限制字段

            List<FormData> list = formAPIService.listFormDataBySearchEntity(searchEntity, employee);

            List<FormDataDetail> formDataDetailList = new ArrayList<>(); // 全量后的明细数据集合
            // Detail rows from every returned record go into one flat list, and records without
            // details are skipped; the grouped result is later read back by record id string.
            if(CollectionUtils.isNotEmpty(list)){
                for (FormData formData : list) {
                    if(CollectionUtils.isEmpty(formData.getDataDetails())){
                        continue;
                    }
                    formDataDetailList.addAll(formData.getDataDetails());
                }
            }
            detailGroup = PrintFieldInfoUtil.formDataDetailGroup(formDataDetailList);
        }

        // 构建返回类型
        PrintBaseEntity entity = new PrintBaseEntity();
        // 表头信息固定字段
        Map<String, Map<String, Object>> fixedDataMap = new HashMap<>();
        // 如果是物理表，则获取物理表的相关信息
        if (isPhysical) {
            // For physical forms the map key is the form data id, while the "id" value comes from
            // the physical row's form table id rather than that key.
            List<PhysicalData> physicalDataList = physicalTableDataDao.getPhysicalDataByFormDataIds(dataIdList);
            if (physicalDataList != null && physicalDataList.size() > 0) {
                for (PhysicalData physicalData : physicalDataList) {
                    // Keys are stored as strings so they match the string form of the batch data
                    // ids used for every lookup below.
                    fixedDataMap.put(Util.null2String(physicalData.getFormDataId())
                            , MapUtil.constructMap("name", physicalData.getName(), "creator", physicalData.getCreator(), "create_time", physicalData.getCreateTime(), "update_time", physicalData.getUpdateTime(), "id", Util.null2String(physicalData.getFormTableId())));
                }
            }
        } else {
            // 通过dataIdList来获取对应固定信息
            List<Data> dataList = dataDao.getDataByFormDataIds(employee.getTenantKey(), dataIdList);
            if(dataList != null && dataList.size() > 0){
                for (Data data : dataList) {
                    fixedDataMap.put(Util.null2String(data.getFormDataId())
                            , MapUtil.constructMap("name", data.getName(), "creator", data.getCreator(), "create_time", data.getCreateTime(), "update_time", data.getUpdateTime(), "id", Util.null2String(data.getId())));
                }
            }
        }


        // 构造返回map
        PrintBaseEntity finalDetailGroup = detailGroup;
        // Fixed fields are filled only for data ids that have an entry in fixedDataMap, because
        // each fixed-field branch calls get(...) on it directly. An id that matches no record gets
        // no fixed values.
        dataFieldList.stream().forEach(field -> {
            PrintBaseEntity fieldData = new PrintBaseEntity();
            // The filter tests only the record id, not the fixed field, so for one record either
            // all requested fixed fields are processed or none are.
            fixedFieldInfoList.stream().filter(fixedField -> fixedDataMap.containsKey(Util.null2String(field.getDataId()))).forEach(fixedField -> {
                if ("name".equals(fixedField.getFieldId())) {
                    fieldData.put(fixedField.getFieldId(), fixedDataMap.get(Util.null2String(field.getDataId())).get("name"));
                } else if ("creator".equals(fixedField.getFieldId())) {
                    Object creator = fixedDataMap.get(Util.null2String(field.getDataId())).get("creator");
                    // Creators that the HRM service reports as the default external user are shown
                    // with the localized visitor label, and all other creators are resolved to a
                    // username through the employee cache.
                    boolean isDefaultExternal = hrmRemoteExternalRPCService.isDefaultExternal(null, creator, employee.getTenantKey());
                    if(isDefaultExternal){
                        fieldData.put(fixedField.getFieldId(), SystemEnv.getHtmlLabelName(189940L, "游客"));
                    }else{
                        HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class, creator);
                        fieldData.put(fixedField.getFieldId(), info.getUsername());
                    }
                } else if ("create_time".equals(fixedField.getFieldId())) {
                    // The stored create time is cast to Date and turned into a full date string,
                    // so the map value must be a Date or null.
                    String createTime = DateUtil.getFullDate((Date) fixedDataMap.get(Util.null2String(field.getDataId())).get("create_time"));
                    fieldData.put(fixedField.getFieldId(), createTime);
                } else if ("update_time".equals(fixedField.getFieldId())) {
                    String updateTime = DateUtil.getFullDate((Date) fixedDataMap.get(Util.null2String(field.getDataId())).get("update_time"));
                    fieldData.put(fixedField.getFieldId(), updateTime);
                } else if ("id".equals(fixedField.getFieldId())) {
                    fieldData.put(fixedField.getFieldId(), fixedDataMap.get(Util.null2String(field.getDataId())).get("id"));
                }
            });

            // 如果存在分组后的前端字段字段数据通过id获取值
            if (finalDetailGroup != null && finalDetailGroup.get(Util.null2String(field.getDataId())) != null) {
                fieldData.putAll((PrintBaseEntity) finalDetailGroup.get(Util.null2String(field.getDataId())));
            }

            // Results are keyed by the record id string; if the batch lists the same id twice, the
            // later map replaces the earlier one.
            entity.put(Util.null2String(field.getDataId()), fieldData);
        });

        vo.setDataInfo(entity);
        return vo;
    }

    @Override
    public String getModule() {
        // The module key "ebuilderform" is the same one the design-excel service for these forms
        // returns.
        return "ebuilderform";
    }
}
