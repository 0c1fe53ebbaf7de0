package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import com.zalmevel.ebuilder.form.data.controller.vo.DataConfigVO;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.DataStrategy;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.FormDataCommonUtil;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class DataServiceImpl implements DataService {

    @Autowired
    private DataDao dataDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private SendESNotification sendESNotification;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private AssociationBaseConfigService associationBaseConfigService;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;


    @Override
    public Map<String, String> syncFormDataForUpdate1(List<FormDataDto> formDataDtoList, Long objId, SimpleEmployee user) {
        // Resolve the object first so the route check runs before any data is read or written
        // under this tenant.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        Map<String, String> result = new HashMap<>();
        List<Long> formDataIds = formDataDtoList.stream().map(e -> e.getDataId()).collect(Collectors.toList());
        List<String> ids = dataDao.getFormTableIdByFormDataIds(formDataIds, user.getTenantKey());
        List<EbdfData> ebdfDataList = dataDao.getDataIdByFormDataIds(formDataIds, user.getTenantKey());
        // When no rows match, nothing is updated, but the search notification below still runs for
        // every id returned by the DAO.
        if (Util.isNotEmpty(ebdfDataList)) {
            // Duplicate keys from the DAO resolve to the later entry, so one data row maps to
            // exactly one form data id.
            Map<Long, Long> dataMap = ebdfDataList.stream().collect(Collectors.toMap(EbdfData::getId, EbdfData::getFormDataId,
                    (value1,value2)->value2));
            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
            List<Data> datas = new ArrayList<>(ids.size());
            for(String id:ids){
                // Each row id comes back as a string and is parsed to a long. If no form data id
                // is found for it, the value defaults through Util.getLongValue instead of
                // throwing.
                Data targetData = FormDataCommonUtil.buildBaseData(objId, Util.getLongValue(id), Util.getLongValue(dataMap.get(Util.getLongValue(id))));
                // The result is keyed by form data id and holds the row id. Two rows sharing a
                // form data id would leave only the last one here.
                result.put(Util.null2String(dataMap.get(Util.getLongValue(id))), id);
                datas.add(targetData);
            }
            FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
            formTableDatasDto.setObjId(objId);
            formTableDatasDto.setSimpleEmployee(user);
            formTableDatasDto.setDatas(datas);
            formTableDatasDto.setFrom("");
            formTableDatasDto.setDataOperateType(DataOperateType.update);
            if (isPhysical) {
                physicalTableDataService.batchUpdate(formTableDatasDto);
            } else {
                this.batchUpdate(formTableDatasDto);
            }
        }

        // Search notification is sent after the update and only for objects with full search
        // enabled. The value 2 is passed for every id in this path.
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId), user.getTenantKey())) {
            String tenantKey = user.getTenantKey();
            ids.forEach(e -> sendESNotification.sendDataNotification(e, tenantKey, 2));
        }
        return result;
    }

    @Override
    public List<String> syncFormDataForUpdate(List<FormDataDto> formDataDtoList,Long objId, SimpleEmployee user){
       return null;
    }


    @Override
    public Map<String, String> syncFormData(List<FormDataDto> formDataDtoList, Long objId, Long formId, SimpleEmployee employee) {
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        List<Data> datas = new ArrayList<>(formDataDtoList.size());
        for (FormDataDto formDataDto : formDataDtoList) {
            // The incoming data id is used both as the row id and as the form data id of the new
            // row.
            Data data = FormDataCommonUtil.buildBaseData(objId, formDataDto.getDataId(), formDataDto.getDataId());
            // Classification is applied only when custom params are present. A missing level or
            // expiry is passed on through Util's null-tolerant converters.
            if(Util.isNotEmpty(formDataDto.getCustomParams())){
                FormDataCommonUtil.handleClassification(data, Util.getIntValue((Object) formDataDto.getCustomParams().get("classificationLevel")),
                        Util.null2String((Object) formDataDto.getCustomParams().get("classificationExpire")));
            }
            datas.add(data);
        }
        FormTableDatasDto formTableDatasDto = new FormTableDatasDto();
        formTableDatasDto.setObjId(objId);
        formTableDatasDto.setSimpleEmployee(employee);
        // The same strategy flags are used for every row in this batch add.
        formTableDatasDto.setDataStrategy(new DataStrategy(true,false,false,true));
        formTableDatasDto.setDatas(datas);
        formTableDatasDto.setFrom("");
        formTableDatasDto.setDataOperateType(DataOperateType.add);
        // 添加数据
        FormTableDataRes formTableDataRes = null;
        if (isPhysical) {
            formTableDataRes = physicalTableDataService.batchAdd(formTableDatasDto);
        } else {
            formTableDataRes = this.batchAdd(formTableDatasDto);
        }
        // The map returned is keyed by form data id with the new row id as value. It assumes the
        // batch add returned a non-null result.
        List<Data> dataRes = formTableDataRes.getDatas();
        return  Util.toMap(dataRes, e -> Util.null2String(e.getFormDataId()), e -> Util.null2String(e.getId()));
    }

    @Override
    public Map<String, String> getDataInfoByDataId(Long dataId, SimpleEmployee user) {
        Map<String, String> result = new HashMap<String, String>();

        // A null id or user yields an empty map rather than an exception.
        if (dataId == null || user == null) {
            return result;
        }

        EbdfData dataInfo = this.getBaseEbdfDataByDataId(dataId, user);
        // An unknown or invalid id also yields an empty map.
        if (Util.isEmpty(dataInfo)) {
            return result;
        }

        /* 获取表单数据 */
        Long formDataId = dataInfo.getFormDataId();
        FormData formData = formDataService.getFullFormData(formDataId, user);

        /* 处理返回值 */
        result = this.convertFormDataToMap(formData);
        if (Util.isNotEmpty(dataInfo)) {
            result.put("id", Util.null2String(dataId));
            result.put("name", Util.null2String(dataInfo.getName()));
            result.put("creator", Util.null2String(dataInfo.getCreator()));
            result.put("create_time", Util.null2String(dataInfo.getCreateTime()));
            result.put("updater", Util.null2String(dataInfo.getUpdater()));
            result.put("update_time", Util.null2String(dataInfo.getUpdateTime()));
            result.put("data_status", Util.null2String(dataInfo.getDataStatus()));
            result.put("classification", Util.null2String(dataInfo.getClassification()));
            result.put("flow_id", Util.null2String(dataInfo.getFlowId()));
            result.put("flow_status", Util.null2String(dataInfo.getFlowStatus()));
        }

        return result;
    }

    @Override
    public EbdfData getBaseEbdfDataByDataId(Long dataId, SimpleEmployee user) {
        if (dataId == null || user == null) {
            return null;
        }

        // Only ids that pass Util.validId reach the database; others return null.
        EbdfData dataInfo = Util.validId(dataId) ? dataDao.getSystemFieldValueById(dataId, user.getTenantKey()) : null;

        return dataInfo;
    }

    private Map<String, String> convertFormDataToMap(FormData formData) {
        return dataUtil.convertFormDataToMap(formData);
    }


    /**
     * dataIds and formDataIds are read in parallel by index, so they must be the same length and
     * order. The result is merged into dataPermissionfieldValuesMap in place.
     */
    public void getDetailFieldValue(List<Long> dataIds, List<Long> formDataIds, List<Long> detailFieldIds,
                                    Map<Long, Map<String, String>> dataPermissionfieldValuesMap, SimpleEmployee user) {
        List<FormData> detailFieldDatas = formDataService.getFullFormDatasByIds(formDataIds, detailFieldIds, user);
        Map<Long, FormData> formDataMap = detailFieldDatas.stream()
                .collect(Collectors.toMap(FormData::getId, data -> data,(k1,k2)->k1));

        for (int i = 0; i < formDataIds.size(); i++) {
            Long formDataId = formDataIds.get(i);
            FormData detailData = formDataMap.get(formDataId);
            // Form data that did not come back is skipped, and that data id gets no entry.
            if (detailData == null) {
                continue;
            }
            Long dataId = dataIds.get(i);
            // Existing values for the data id are extended rather than replaced.
            Map<String, String> dataPermissionfieldValue = Optional.ofNullable(dataPermissionfieldValuesMap
                    .get(dataId)).orElse(new HashMap<>());
            Map<String, String> detailDataMap = this.convertFormDataToMap(detailData);
            for (Long detailFieldId : detailFieldIds) {
                String detailFieldValue = detailDataMap.get(Util.null2String(detailFieldId));
                // Empty values are not written, so any existing field_ entry for that field is
                // left unchanged.
                if (Util.isNotEmpty(detailFieldValue)) {
                    dataPermissionfieldValue.put("field_" + detailFieldId, detailFieldValue);
                }
            }
            dataPermissionfieldValuesMap.put(dataId, dataPermissionfieldValue);
        }
    }

    @Override
    public DataConfigVO getDataConfig(Long objId, Long dataId, SimpleEmployee user) {
        DataConfigVO dataConfigVO = new DataConfigVO();
        // This defaults to 0 when no config exists or the setting is not 1.
        Integer showAssociationSetting = 0;
        // 显示关联数据中的设置
        AssociationBaseConfigPO associationBaseConfigPO = associationBaseConfigService.getConfigByObjId(objId, user);
        if (Util.isNotEmpty(associationBaseConfigPO) && Util.equals(1, associationBaseConfigPO.getShowAssociationSetting())) {
            // 按钮权限默认视为具备
            boolean haveRight = true;
            if (haveRight) {
                showAssociationSetting = 1;
            }
        }

        dataConfigVO.setShowAssociationSetting(showAssociationSetting);

        return dataConfigVO;
    }
}
