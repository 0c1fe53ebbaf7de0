package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.service.batch.EbCommonExportService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.personalization.EbCommonPersonalSearchUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private VirtualFormDao virtualFormDao;
    @Qualifier("ebuilderform_EbCommonExportServiceImpl")
    @Autowired
    private EbCommonExportService ebCommonexportService;
    @Autowired
    private EbCommonPersonalSearchUtil ebCommonpersonalSearchUtil;
    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);
    @Autowired
    private FormLayoutVersionService formLayoutVersionService;
    @Autowired
    private MultipleLayoutService multipleLayoutService;
    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Cached for 600 seconds per objId; the index covers type, employee, list, module, batch flag,
     * third-party flag and the current language, so each combination is stored on its own.
     * isVirtualForm is not part of the index.
     */
    @Override
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getMainFieldsByObjId.getKey(#objId)",
            index = "{#objId,#type,#user?.employeeId?:'',#listId,#module,#isBatchSet,#thirdPartyFlag,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_list_field", expireTime = 600, cacheModule = "EBUILDER_FORM", depict = "表单字段信息缓存")
    public List<Map<String, Object>> getMainFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long listId, String module, String isBatchSet, Integer thirdPartyFlag) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        Virtualform virtualform = new Virtualform();
        // The value of type picks exactly one branch to load the fields; "search" and
        // "quickSearch" share one query, and any type not matched here falls through to the
        // virtual-form check and then the default branch.
        if ("search".equals(type) || "quickSearch".equals(type)) {
            resultList = ebCommonlistDao.getMainFieldsByObjIdForFilter(objId, user.getTenantKey());
            setComponentKey(resultList);
        } else if ("filter".equals(type)) {
            resultList = ebCommonlistPublicDao.getMainFieldsByObjIdForFilterWithoutUnInputable(objId, user);
            setComponentKey(resultList);
        } else if ("order".equals(type)) {
            // A null result from the dao becomes an empty list so the stream filter below never
            // sees null.
            resultList = Optional.ofNullable(ebCommonlistPublicDao.getMainFieldsByObjIdForOrder(objId, user)).orElse(new ArrayList<>());
            resultList =
                    resultList.stream().filter(e -> {
                        String componentKey = Util.null2String(e.get("componentKey"));
                        boolean flag = false;
                        String single = Util.null2String(e.get("single"));
                        // Multi-field order types are sortable only when single is "1"; every
                        // other component key is always kept, so a missing single value hides only
                        // multi-field entries.
                        if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                            if ("1".equals(single)) {
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }
                        return flag;
                    }).collect(Collectors.toList());
        } else if ("listOrder".equalsIgnoreCase(type)) {
            resultList = Optional.ofNullable(ebCommonpersonalSearchUtil.getMainFieldsByListIdForOrder(listId, user.getTenantKey())).orElse(new ArrayList<>());
            resultList =
                    resultList.stream().filter(e -> {
                        String componentKey = Util.null2String(e.get("componentKey"));
                        boolean flag = false;
                        String single = Util.null2String(e.get("single"));
                        if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                            if ("1".equals(single)) {
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }
                        return flag;
                    }).collect(Collectors.toList());
        } else if ("export".equals(type)) {
            resultList = ebCommonlistPublicDao.getMainFieldsByObjId(listId, objId, user,PublicFieldDto.includeMultiPhysical());
            ebCommonexportService.filterRelateField(resultList);
        } else if ("escene".equals(type)) {
            Obj obj = objDao.getObjById(objId);
            Long formId = Util.getLongValue(obj.getFormId());
            FormLayoutVersion layoutVersion = formLayoutVersionService.getNewestLayoutByFormId(formId, LayoutType.pc);
            LayoutDetail layoutDetail = multipleLayoutService.getLayoutDetail(objId, null, "1", user, "", false, TerminalType.PC);
            // The multiple-layout id wins when present and the newest pc layout id is the
            // fallback; both are then passed separately to the field search below.
            Long layoutId = Util.isEmpty(layoutDetail.getId()) ? layoutVersion.getId() : layoutDetail.getId();
            FormFieldSearchEntity formFieldSearchEntity = new FormFieldSearchEntity();
            formFieldSearchEntity.setFormId(formId);
            if (Util.isNotEmpty(layoutVersion)) {
                formFieldSearchEntity.setLayoutId(layoutVersion.getId());
            }
            if (Util.isNotEmpty(layoutDetail)) {
                formFieldSearchEntity.setMultipleLayoutId(layoutDetail.getId());
            }
            List<FormField> formFieldList = Optional.ofNullable(formAPIService.listFormFieldFilterByLayoutMultiple(formFieldSearchEntity, user)).orElse(new ArrayList<>());
            resultList = ebCommonlistDao.getMainFieldsByObjId(objId, user.getTenantKey());
            if(Util.isNotEmpty(resultList)){
                List<Long> formFieldIds = Util.isEmpty(formFieldList) ? new ArrayList<>() : formFieldList.stream().map(IdEntity::getId).collect(Collectors.toList());
                // Keeps only list fields whose fieldId is among the form fields visible under the
                // chosen layout; if the layout returns no fields, formFieldIds is empty and every
                // row is dropped.
                resultList = resultList.stream().filter(n -> formFieldIds.contains(Util.getLongValue(n.get("fieldId")))).collect(Collectors.toList());
            }
        } else if ("listGroup".equalsIgnoreCase(type)) {
            resultList = ebCommonlistPublicDao.getMainFieldsByObjId(objId, user);
        } else if (isVirtualForm) {
            virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
            // A virtual form combines the main fields of its two objects, objid1 first and objid2
            // after, with no removal of duplicates.
            List<Map<String, Object>> resultList1 = ebCommonlistDao.getMainFieldsByObjId(virtualform.getObjid1(), user.getTenantKey());
            List<Map<String, Object>> resultList2 = ebCommonlistDao.getMainFieldsByObjId(virtualform.getObjid2(), user.getTenantKey());
            resultList.addAll(resultList1);
            resultList.addAll(resultList2);
        } else {
            Long tempListId = null;
            PublicFieldDto publicFieldDto = new PublicFieldDto(1);
            // Only "display" passes listId through; every other type reaching this branch queries
            // with a null list id.
            if("display".equalsIgnoreCase(type)){
                tempListId = listId;
            }
            resultList = ebCommonlistPublicDao.getMainFieldsByObjId(tempListId,objId,user,publicFieldDto);
        }
        log.info("getMainFieldsByObjId:objId:{} type:{} listID:{} resultList:{}", objId, type, listId, resultList);
        // Post-processing runs for every type, so it sees the combined virtual-form list and the
        // virtualform entity, which stays empty for all other branches.
        resultList = handleMainFields(resultList, type, objId, isVirtualForm, virtualform, module, listId, isBatchSet, user);
        // Condition types are set only after the shared post-processing; rows whose fieldId text
        // is "14" are then removed from the filter list.
        if ("filter".equals(type)) {
            resultList = ebCommonlistUtil.handleFieldConditonType(objId, user, resultList);
            resultList = resultList.stream().filter(e -> !Objects.equals(Util.null2String(e.get("fieldId")), "14")).collect(Collectors.toList());
        }
        //是否要过滤三方字段
        boolean filterThirdField = true;
        // Without a listId the third-party filter stays on; with one, it stays on only when the
        // list exists and its flag reads 0, so a missing list turns it off.
        if (listId != null) {
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
            filterThirdField = list != null && Util.getIntValue(list.getThirdPartyFlag()) == 0;
        }
        // Fields are filtered only when the caller passes 0 and the list check above allows it; a
        // null thirdPartyFlag skips filtering.
        if(Util.equals(0, thirdPartyFlag) && filterThirdField){
            resultList = fieldPublicDao.filterEBBackFieldMaps(resultList, TPSearchDto.systemConfig, user);
        }
        return resultList;
    }

    /**
     * 过滤掉三方字段
     */
    @NotNull
    private List<Map<String, Object>> filterThirdPartyField(SimpleEmployee user, List<Map<String, Object>> resultList) {
        // An empty or null list is returned as given, without calling the dao.
        if (CollectionUtils.isEmpty(resultList)) {
            return resultList;
        }
        List<Long> fieldIds =resultList.stream().map(result -> Util.getLongValue(result.get("fieldId"))).collect(Collectors.toList());
        List<Long> frontFieldIds = fieldPublicDao.getFrontFieldIds(fieldIds, user);
        // Keeps only rows whose fieldId is not among the front field ids returned for this user.
        resultList = resultList.stream().filter(result->!frontFieldIds.contains(Util.getLongValue(result.get("fieldId")))).collect(Collectors.toList());
        return resultList;
    }
}
