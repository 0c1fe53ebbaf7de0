package com.zalmevel.ebuilder.form.data.service.impl.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.cusapp.entity.AppMenuEntity;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.permission.OtherPermissionInfo;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.factory.OtherCardPermissionService;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteEbMenuRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.my.api.common.entity.EntityDTO;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.my.api.watch.sync.service.SyncWatchEntityService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataServiceImpl implements DataService {


    @Autowired
    private ObjDao objDao;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private RemoteEbMenuRPCService remoteEbMenuService;
    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private SyncWatchEntityService syncWatchEntityService;
    @Autowired
    @Qualifier("otherInfoPermissionService")
    private OtherCardPermissionService otherInfoPermissionFactory;

    @Autowired
    private FileClientRPCService fileClientService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ActionParamsUtil actionParamsUtil;

    @Autowired
    private FormFieldService formFieldService;

    private List<Map> getAssociationParams(String openSourceId, String targetConditionId, SimpleEmployee user) {
        ArrayList<Map> result = new ArrayList<>();
        AppMenuEntity menu = null;
        try {
            WeaResult<AppMenuEntity> menuById = remoteEbMenuService.getMenuById(Util.getLongValue(targetConditionId));
            menu = menuById.getData();
        } catch (Exception e) {
            logger.error(" remoteEbMenuServiceImp.getMenuById=err:{}, msg:{} ",e.getMessage(), org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), e);
        }
        // A failed or empty menu lookup is logged above and then turned into this exception, so
        // callers never get a partial result.
        if (menu == null) {
            throw new AppException("获取菜单参数异常!");
        }
        String pageParam = menu.getPageParam();
        String pageId = Util.null2String(menu.getPageId(), "");
        Long objId = 0L;
        // The object id is taken from a page id of the form "x_<objId>:y"; for "a_123:b" objId
        // becomes 123, and any other shape leaves it at 0.
        if (pageId.contains(":")) {
            String[] split = pageId.split(":");
            if (split.length == 2) {
                String s = Util.null2String(split[0]);
                if (s.contains("_")) {
                    String[] split1 = s.split("_");
                    if (split1.length == 2) {
                        objId = Util.getLongValue(split1[1]);
                    }
                }
            }
        }
        if (!Util.isEmpty(pageParam)) {
            JSONArray urlObject = (JSONArray) JSONObject.parseArray(pageParam);
            List<Map> params = urlObject.toJavaList(Map.class);
            String nameType;
            String fieldName = ""; //赋值字段 名称
            String value = ""; //赋值字段内容
            String fieldId = "";//赋值字段的id

            for (Map param : params) {
                Map<String, Object> fieldMap = new HashMap<>();

                nameType = Util.null2String(param.get("nameType"));
                // Only parameters that assign form fields are used; all other name types are
                // skipped.
                if (!"FORMFIELDS".equals(nameType)) {
                    continue;
                }
                value = Util.null2String(param.get("value")).trim();

                if (param.get("name") instanceof Map) {
                    Map nameMap = (Map) param.get("name");
                    // fieldId keeps its value from an earlier parameter when this one has no name
                    // map, so that field may be processed again.
                    fieldId = (String) nameMap.get("id");//赋值字段id
                }

                Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
                if (Util.isEmpty(fieldInfo)){
                    continue;
                }
                // Fields that belong to a sub-form are skipped; only main-table fields get default
                // values here.
                if (Util.isNotEmpty(fieldInfo) && Util.isNotEmpty(fieldInfo.getSubFormId())) {
                    continue;
                }
                String componentKey = fieldInfo.getComponentKey();
                fieldName = fieldsUtil.getFieldName(fieldId, user);
                value = SystemVariableParser.parse(value);
                Map dataMap = fieldsUtil.getDataMap(value, -1L, fieldName, user,fieldId, objId, componentKey, "fixed");
                // A parameter yields a result entry only when getDataMap returns data; an empty
                // map drops it without notice.
                if (!dataMap.isEmpty()) {
                    fieldMap.put("data", dataMap);
                    fieldMap.put("fieldId", fieldId);
                    result.add(fieldMap);
                }
            }
        }
        return result;
    }

    @Deprecated
    private List<Map> getCreateDefaultValue(String openSourceId, String targetConditionId, SimpleEmployee user, String openSource) {
        // Only the first of several comma-separated source ids is used as the source record, while
        // the whole list is kept for the physical table lookups.
        List<String> openSourceIds = Arrays.stream(openSourceId.split(",")).collect(Collectors.toList());
        if(openSourceIds.size() > 0){
            openSourceId = openSourceIds.get(0);
        }
        ArrayList<Map> result = new ArrayList<>();
        BaseAction action = actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());
        Obj curObj = actionParamsUtil.getObjByActionId(ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());
        // For physical tables the source ids may be detail-row ids; if they match no main data,
        // they are resolved to their main record id.
        if(PhysicalTableUtil.checkIsPhysicalTableByObj(curObj)){
            List<Long> formDataIds = physicalTableDataDao.getFormDataIds(openSourceIds, user.getTenantKey());
            if(Util.isEmpty(formDataIds)){
                formDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(openSourceIds, user.getTenantKey());
                if(Util.isNotEmpty(formDataIds)){
                    openSourceId = Util.null2String(formDataIds.get(0));
                }
            }
        }
        String url = Util.null2String(action.getUrl());
        Long objId = -1L;
        if (!"".equals(url)) {
            JSONObject urlObject = (JSONObject) JSONObject.parseObject(url);

            if (!Util.isEmpty(urlObject)) {
                String nameType;
                String name = ""; //赋值字段 名称
                String value = ""; //赋值字段内容
                List<Map<String, Object>> paramsList = (List) urlObject.get("params");

                if (urlObject.get("page") instanceof Map) {
                    String pageType, pageViewType;
                    Map<String, String> page = (Map) urlObject.get("page");
                    pageType = Util.null2String(page.get("pageType"));
                    pageViewType = Util.null2String(page.get("pageViewType"));

                    // Default values apply only to layout pages with view type "1"; any other page
                    // returns null, not an empty list.
                    if (!"LAYOUT".equals(pageType) || !"1".equals(pageViewType)) {
                        return null;
                    }
                    String pageId = Util.null2String(page.get("pageId"));
                    // A page id such as "1/456" gives objId 456; a different prefix leaves objId
                    // at -1.
                    if (pageId.contains("/")) {
                        String[] s = pageId.split("/");
                        if ("1".equals(s[0])) {
                            objId = Util.getLongValue(s[1], -1L);
                        }
                    }

                    boolean isVform = VformUtil.checkVformByObj(curObj);
                    if (!Util.isEmpty(paramsList)) {
                        Map<Long, VformField> vformFieldMap = Collections.emptyMap();
                        if(isVform){
                            vformFieldMap = Util.toMap(vformUtil.getVformFields(curObj), VformField::getId, e->e);
                        }
                        for (int i = 0; i < paramsList.size(); i++) {
                            Map<String, Object> fieldMap = new HashMap<>();
                            Map tempMap = paramsList.get(i);
                            nameType = Util.null2String(tempMap.get("nameType"));
                            String valueType = Util.null2String(tempMap.get("type"));
                            // Field-to-field assignments are skipped when the source id is "-1",
                            // because there is no source record to copy from.
                            if (!"FORMFIELDS".equals(nameType) || (("-1".equals(openSourceId) && "FORMFIELDS".equals(valueType)))
                            ) {
                                continue;
                            }
                            name = "";//赋值字段id
                            if (tempMap.get("name") instanceof Map) {
                                Map nameMap = (Map) tempMap.get("name");
                                name = Util.null2String(nameMap.get("id"));
                            }

                            value = ""; //赋值字段内容
                            if (tempMap.get("value") instanceof Map) {
                                Map valueMap = (Map) tempMap.get("value");
                                value = Util.null2String(valueMap.get("id"));
                                // The result of this lookup is not used; value is still the
                                // referenced field id.
                                fieldPublicDao.getFieldById(Util.getLongValue(value), user);
                            } else {
                                value = Util.null2String(tempMap.get("value"));
                            }
                            IField leftFieldInfo;
                            if(isVform) {
                                // For virtual forms an unknown field id falls back to an empty
                                // VformField, so value may become null here.
                                VformField field = vformFieldMap.getOrDefault(Util.getLongValue(value), new VformField());
                                value = field.getName();
                                leftFieldInfo = field;
                            } else {
                                leftFieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(name), user);
                            }
                            String leftComponentKey = leftFieldInfo.getComponentKey();
                            if (Util.isNotEmpty(leftFieldInfo) && Util.isNotEmpty(leftFieldInfo.getSubFormId())) {
                                continue;
                            }
                            String targetFieldName = "";
                            // Field references are resolved to the source field name; anything
                            // else is treated as a literal that may contain system variables.
                            if ("FORMFIELDS".equals(valueType)) {
                                targetFieldName = fieldsUtil.getFieldName(value, user);
                            } else {
                                value = SystemVariableParser.parse(value);
                            }
                            Object fieldValue = "";
                            Map dataMap = fieldsUtil.getDataMap(value, Util.getLongValue(openSourceId), targetFieldName, user, name, objId, leftComponentKey, valueType, curObj);

                            if (!dataMap.isEmpty()) {
                                fieldMap.put("data", dataMap);
                                fieldMap.put("fieldId", name);
                                // Date fields that have a complex field definition are added
                                // through setComplexField, which writes into result itself, so
                                // they are not added again here.
                                if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(leftComponentKey)) {
                                    FormField formFieldById = formFieldService.getFormFieldById(Util.getLongValue(name), user);
                                    ComplexField complexField = formFieldById.getComplexField();
                                    if(Util.isNotEmpty(complexField)) {
                                        actionParamsUtil.setComplexField(result, complexField, fieldMap);

                                    } else {
                                        result.add(fieldMap);
                                    }
                                } else{
                                    result.add(fieldMap);
                                }

                            }
                        }

                    }
                }
            }
        }
        return result;
    }

    @Override
    public void updateDataForFollowRemote(Map<String, Object> data, SyncType type, String tenantKey) {
        EntityDTO dto = new EntityDTO();
        dto.setId(Util.getLongValue(StringUtils.toString(data.get("id"))));
        dto.setModule("ebuilderform");
        dto.setTenantKey(tenantKey);
        // Only updates carry a name; other sync types send just id, module and tenant.
        if(SyncType.UPDATE == type) {
            dto.setName(StringUtils.toString(data.get("name")));
        }
        syncWatchEntityService.SyncData(dto, type);
    }

    @Override
    public List fetchAllExtraInfos(SimpleEmployee currentUser, Long formId, Long dataId, String type, boolean isMonitor) {
        logger.info("请求参数： formid: {}, dataId: {}, type: {}", formId, dataId, type);
        ExtraBaseInfoDto baseInfoDto = new ExtraBaseInfoDto();
        baseInfoDto.setUser(currentUser);
        baseInfoDto.setFormId(formId);
        baseInfoDto.setDataId(dataId);
        baseInfoDto.setType(type);
        baseInfoDto.setMonitor(isMonitor);
        List<? extends OtherPermissionInfo> permissions = otherInfoPermissionFactory.getOtherCardPermissions(baseInfoDto);
        logger.info("返回结果： {}", permissions);
        return permissions;
    }

    @Override
    public List fetchFirstExtraInfos(SimpleEmployee currentUser, Long formId, Long dataId, String type, boolean isMonitor) {
        logger.info("请求参数： formid: {}, dataId: {}, type: {}", formId, dataId, type);
        com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto baseInfoDto = new com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto();
        baseInfoDto.setUser(currentUser);
        baseInfoDto.setFormId(formId);
        baseInfoDto.setDataId(dataId);
        baseInfoDto.setType(type);
        baseInfoDto.setMonitor(isMonitor);
        List<? extends OtherPermissionInfo> permissions = otherInfoPermissionFactory.getFirstOtherCardPermissions(baseInfoDto);
        logger.info("返回结果： {}", permissions);
        return permissions;
    }

    @Override
    public void handlerDocPermission(Long objId, Long dataId,Long formDataId, SimpleEmployee user) {
        // The short form treats the data as non-physical and lets the full overload load fields
        // and form id itself.
        this.handlerDocPermission(objId, dataId, formDataId, false, null, user);
    }

    @Override
    public void handlerDocPermission(Long objId, Long dataId,Long formDataId, boolean isPhysical, Map<String, Object> physicalData, SimpleEmployee user) {
        this.handlerDocPermission(objId, dataId, formDataId, isPhysical, physicalData, user, null, null);
    }

    @Override
    public void handlerDocPermission(Long objId, Long dataId,Long formDataId, boolean isPhysical, Map<String, Object> physicalData,
                                     SimpleEmployee user, List<com.zalmevel.ebuilder.form.client.entity.field.Field> fieldsInfo, Long formId) {
        // Missing field metadata and form id are loaded here, so the shorter overloads can pass
        // null and still work with only objId.
        try {
            if (fieldsInfo == null) {
                fieldsInfo = fieldPublicDao.getFieldsByObjId(objId,  user);
            }
            if (formId == null) {
                formId = objDao.getFormIdById(objId, user.getTenantKey());
            }
            ArrayList<Long> fileIdList = new ArrayList<>();
            for (com.zalmevel.ebuilder.form.client.entity.field.Field field
                    : fieldsInfo) {
                 Long id = field.getId();
                 String fieldName = field.getName();
                 String componentKey = Util.null2String(field.getComponentKey());
                 String fieldNumber = field.getNumber();

                 // Only file and image components hold document ids; every other field type is
                 // ignored when collecting references.
                 if ("FileComponent".equals(componentKey) || "ImageComponent".equals(componentKey)) {
                     fileIdList.add(id);
                 }
            }
            List<String> docIdListTemp = new ArrayList<>();
            if (!fileIdList.isEmpty()) {
                if (isPhysical) {
                    Map<String, String> fieldIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(formId, user);

                    // Only sub-form ids with a positive value that belong to file or image fields
                    // are collected, so detail tables without file fields are never queried.
                    Set<Long> subFormIds = fieldsInfo.stream().filter(f ->
                            Util.getLongValue(f.getSubFormId(), -1L) > 0L && fileIdList.contains(f.getId())).map(com.zalmevel.ebuilder.form.client.entity.field.Field::getSubFormId)
                            .collect(Collectors.toSet());
                    Map<Long, List<Map<String, Object>>> subFormIdToDatas = new HashMap<>();
                    if (!CollectionUtils.isEmpty(subFormIds)) {
                        List<Map<String, Object>> detailForms = (List<Map<String, Object>>) Optional.
                                ofNullable(objDao.getPhyDetailFormName(new ArrayList<>(subFormIds))).
                                orElse(new ArrayList<>());

                        // If several rows share an id, the first table name wins instead of
                        // throwing on a duplicate key.
                        Map<Long, String> subFormIdToName = detailForms.stream().collect(
                                Collectors.toMap(d -> Util.getLongValue(Util.null2String(d.get("id"))),
                                        (d -> Util.null2String(d.get("tname"))), (k1, k2) -> k1));

                        for (Long subFormId : subFormIds) {

                            String s = subFormIdToName.get(subFormId);
                            if (!Util.isEmpty(s)) {
                                List<Map<String, Object>> detailDatas = objDao.getPhyDetailDatasByFormDataId(s, formDataId);
                                subFormIdToDatas.put(subFormId, detailDatas);
                            }
                        }
                    }
                    // Field ids are mapped to their fields with the first one kept on duplicates,
                    // so a repeated field id cannot throw here.
                    Map<Long, Field> idToField = fieldsInfo.stream().collect(Collectors.toMap(f -> f.getId(), f -> f, (k1, k2) -> k1));
                    for (Long aLong : fileIdList) {
                        Field tempField = idToField.get(aLong);
                        if (Objects.isNull(tempField)) {
                            continue;
                        }
                        String fieldName = Util.null2String(fieldIdToNameMap.get(Util.null2String(aLong)));
                        if (Util.getLongValue(tempField.getSubFormId(), -1L) > 0L) {
                            // Detail rows are looked up by sub-form id; a sub-form whose table
                            // name was blank or not returned has no entry, so its file fields
                            // contribute nothing instead of failing.
                            List<Map<String, Object>> detailDatas = (List<Map<String, Object>>) Optional.ofNullable(subFormIdToDatas.get(tempField.getSubFormId())).
                                    orElse(new ArrayList<>());

                            for (Map<String, Object> detailData : detailDatas) {
                                String fileValue = Util.null2String(detailData.get(fieldName));
                                if (!Util.isEmpty(fileValue)) {
                                    // File fields hold comma-separated document ids, e.g. "12, 34"
                                    // gives "12" and " 34"; the spaces are trimmed only later,
                                    // when the ids are converted to Long.
                                    docIdListTemp.addAll(Arrays.asList(fileValue.split(",")));
                                }
                            }
                        } else {
                            // A main-table file field is read from physicalData; the two-argument
                            // overload passes null here, so callers must supply physicalData
                            // whenever isPhysical is true.
                            String fileValue = Util.null2String(physicalData.get(fieldName));
                            if (!Util.isEmpty(fileValue)) {
                                docIdListTemp.addAll(Arrays.asList(fileValue.split(",")));
                            }
                        }
                    }
                } else {
                    // Non-physical forms read the stored multi-select values of the file fields
                    // directly by form data id.
                    docIdListTemp = objDao.getMultiSelectValuesByfields(formDataId, fileIdList,  user.getTenantKey());
                }
            }
            logger.info("调用文档中心 docIdListTemp是否为空：", CollectionUtils.isEmpty(docIdListTemp));
            if ( !CollectionUtils.isEmpty(docIdListTemp)) {
                // Each id is trimmed before conversion so values split from "12, 34" still parse;
                // the result here is [12, 34].
                List<Long> docIdList = docIdListTemp.stream().map(s -> Util.getLongValue(s.trim())).collect(Collectors.toList());
                Long[] docIdArray = docIdList.toArray(new Long[0]);
                logger.info("调用文档中心 dataId{},docId{}", dataId, docIdList);
                // Documents are linked to dataId, not formDataId; formDataId is used only to look
                // up detail rows and stored values.
                fileClientService.updateRefId(dataId, docIdArray, "form");
            }
        } catch (Exception e) {
            // Every failure while collecting or sending document ids is logged and swallowed, so
            // saving form data never fails because the document reference update failed.
            logger.error("调用文档中心接口报错 {},", e);
        }
    }



}
