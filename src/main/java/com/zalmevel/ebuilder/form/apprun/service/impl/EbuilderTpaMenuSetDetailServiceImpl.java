/*
 * Lists, filters and upserts per-object "allow set" entries for several menu kinds: form fields,
 * buttons, data associations and the form itself. The paged list method builds a tenant-scoped
 * MyBatis-Plus query for the given MenuType and fetches a page from the matching DAO query. It
 * then replaces each record's funcName with an internationalized title where one exists, and
 * defaults a null allowSet to 0. The id-list overload reuses that page and keeps the funcIds whose
 * allowSet is 1. Field filtering queries allowed ids in batches, and saveOrUpdatePO updates an
 * existing row matched by object, function, menu type and tenant, or inserts a new one.
 */
package com.zalmevel.ebuilder.form.apprun.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.FreeFormService;
import com.zalmevel.common.form.dto.field.i18n.FormFieldI18nDto;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.apprun.dao.EbuilderTpaMenuAllowSetDetailDao;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaMenuAllowSetDetailPO;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.apprun.vo.EbuilderTpaMenuAllowSetDetailVO;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class EbuilderTpaMenuSetDetailServiceImpl extends EbBaseServiceImpl<EbuilderTpaMenuAllowSetDetailDao, EbuilderTpaMenuAllowSetDetailPO> implements EbuilderTpaMenuSetDetailService {

    @Autowired
    private EbuilderTpaMenuAllowSetDetailDao ebuilderTpaMenuAllowSetDetailDao;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    @Qualifier(value = "ebuilderFormFreeFormService")
    private FreeFormService freeFormService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private DataAssociationDao dataAssociationDao;


    @Override
    public Page<EbuilderTpaMenuAllowSetDetailVO> getTpaObjAllowSetDetailList(Long objId, Long pageNo, Long pageSize, String searchName
            , MenuType menuType, User user) {
        // The third argument asks for a count query, so the returned page carries a total as well
        // as the records.
        Page<EbuilderTpaMenuAllowSetDetailVO> page = new Page<>(pageNo, pageSize, true);
        Page<EbuilderTpaMenuAllowSetDetailVO> tpaObjAllowList = null;
        QueryWrapper<EbuilderTpaMenuAllowSetDetailVO> tpaQueryWrapper = new QueryWrapper<>();
        // This employee carries only the id and tenant key; the button and association branches
        // pass it to the i18n name lookups.
        SimpleEmployee employee = new SimpleEmployee(user.getEmployeeId());
        employee.setTenantKey(user.getTenantKey());
        switch (menuType) {
            case code:
                // 获取表单字段信息
                Long sourceFormId = objDao.getFormIdById(objId, user.getTenantKey());
                // A null field list becomes an empty list, so the map below is empty and every
                // record keeps the funcName the DAO returned.
                List<FormFieldI18nDto> formFieldI18nDtos = Optional.ofNullable(freeFormService.listAllFormFieldByFormIdWithI18n(sourceFormId, 0, (SimpleEmployee) user)).orElse(new ArrayList<>());
                // Collectors.toMap needs unique field ids; a repeated id throws
                // IllegalStateException.
                Map<Long, FormFieldI18nDto> formFieldI18nDtoMap = formFieldI18nDtos.stream().collect(Collectors.toMap(FormFieldI18nDto::getId, e -> e));
                // The and() block wraps the two source-type conditions in parentheses, so the OR
                // cannot weaken the obj, tenant and delete filters.
                tpaQueryWrapper.eq("em.obj_id", objId)
                        .eq("em.tenant_key", user.getTenantKey())
                        .eq("em.delete_type", "0")
                        .and(orQ -> {
                            orQ.eq("em.mark_source_type", "back")
                                    .or()
                                    .isNull("em.mark_source_type");
                        });
                tpaObjAllowList = ebuilderTpaMenuAllowSetDetailDao.getTpaObjAllowSetDetailList(page, menuType.name(), user.getTenantKey(), tpaQueryWrapper);
                List<EbuilderTpaMenuAllowSetDetailVO> records = tpaObjAllowList.getRecords();
                // Name precedence per record is titleI18n if non-empty, then the plain title, and
                // otherwise the DAO name is left unchanged.
                records.forEach(e -> {
                    Long fieldId = e.getFieldId();
                    FormFieldI18nDto formFieldI18nDto = formFieldI18nDtoMap.get(fieldId);
                    String showName = "";
                    if (Util.isNotEmpty(formFieldI18nDto)) {
                        showName = Util.isNotEmpty(formFieldI18nDto.getTitleI18n()) ? formFieldI18nDto.getTitleI18n() : formFieldI18nDto.getTitle();
                    }
                    if (Util.isNotEmpty(showName)) {
                        e.setFuncName(showName);
                    }
                });
                break;
            case button:
                // These conditions match getTpaQueryWrapper; ordering by show_order and then id
                // gives ties a fixed order across pages.
                tpaQueryWrapper.eq("ebt.obj_id", objId)
                        .eq("ebt.tenant_key", user.getTenantKey())
                        .eq("ebt.delete_type", "0")
                        .and(orQ -> {
                            orQ.eq("ebt.third_party_flag", 0)
                                    .or()
                                    .isNull("ebt.third_party_flag");
                        })
                        .orderByAsc("ebt.show_order")
                        .orderByAsc("ebt.id");

                tpaObjAllowList = ebuilderTpaMenuAllowSetDetailDao.getTpaObjAllowSetButtonDetailList(page, menuType.name(), user.getTenantKey(), tpaQueryWrapper);
                if (Util.isNotEmpty(tpaObjAllowList)) {
                    List<EbuilderTpaMenuAllowSetDetailVO> records1 = tpaObjAllowList.getRecords();
                    List<Long> buttonIds = records1.stream().map(EbuilderTpaMenuAllowSetDetailVO::getFuncId).collect(Collectors.toList());
                    List<Button> buttonList = buttonDao.getButtonsByIds(buttonIds, user.getTenantKey());
                    Map<Long, Button> buttonMap = buttonList.stream().collect(Collectors.toMap(Button::getId, b -> b));
                    Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttonList, employee);
                    // The overrides run in order: a built-in key translation, then the label i18n
                    // name replaces it when the label is internationalized, and last the save
                    // suffix is appended to whichever name won.
                    records1.forEach(e -> {
                        if (Util.isNotEmpty(e.getButtonKey())) {
                            // The language id comes from the current user's employee id, so names
                            // are shown in that user's language.
                            int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
                            e.setFuncName(LanguageUtil.transLanguageBtnName(e.getButtonKey(), e.getFuncName(), user.getTenantKey(), languageId));
                        }
                        Button button = buttonMap.get(e.getFuncId());
                        if (mutilangSetHelper.hasBeenInternationalized(button.getNameLabelId())) {
                            e.setFuncName(i18nButtonName.get(button.getNameLabelId()));
                        }
                        // Two buttons can share a display name, so "save" and "editSave" get
                        // distinct suffixes; e.g. a funcName of "Save" with key "save" becomes
                        // "Save(" plus the label 189956 text, or its fallback text, plus ")".
                        if ("save".equals(e.getButtonKey())) {
                            e.setFuncName(e.getFuncName() + "(" + SystemEnv.getHtmlLabelName(189956L, "新建保存") + ")");
                        } else if ("editSave".equals(e.getButtonKey())) {
                            e.setFuncName(e.getFuncName() + "(" + SystemEnv.getHtmlLabelName(189957L, "编辑保存") + ")");
                        }
                    });
                }
                break;
            case association:
                // The association query uses the same obj, tenant, delete and third-party-flag
                // conditions as the button branch, built by getTpaQueryWrapper.
                tpaObjAllowList = ebuilderTpaMenuAllowSetDetailDao.getTpaObjAllowSetAssociationDetailList(page, menuType.name(), user.getTenantKey(), getTpaQueryWrapper(objId, user));
                // Both the page and its record list must be non-empty before any association
                // lookup runs.
                if (Util.isNotEmpty(tpaObjAllowList) && Util.isNotEmpty(tpaObjAllowList.getRecords())) {
                    List<Long> associationIds = tpaObjAllowList.getRecords().stream().map(EbuilderTpaMenuAllowSetDetailVO::getFuncId).collect(Collectors.toList());
                    List<DataAssociation> dataAssociations = dataAssociationDao.getDataAssociationByIds(associationIds, user.getTenantKey(), TPSearchDto.thirdPartyConfig);
                    Map<Long, DataAssociation> dataAssociationMap = dataAssociations.stream().collect(Collectors.toMap(DataAssociation::getId, d -> d));
                    Map<Long, String> i18nDataAssociationName = mutilangSetHelper.getI18nDataAssociationName(dataAssociations, employee);
                    tpaObjAllowList.getRecords().forEach(record -> {
                        DataAssociation dataAssociation = dataAssociationMap.get(record.getFuncId());
                        // Only associations whose page-name label is internationalized get their
                        // funcName replaced; the others keep the DAO name.
                        if (mutilangSetHelper.hasBeenInternationalized(dataAssociation.getPageNameLabelId())) {
                            record.setFuncName(i18nDataAssociationName.get(dataAssociation.getPageNameLabelId()));
                        }
                    });
                }

                break;

            case form:
                // The form branch passes objId straight to the DAO, with no wrapper and no name
                // translation.
                tpaObjAllowList = ebuilderTpaMenuAllowSetDetailDao.getTpaObjAllowSetFieldDetailList(page, objId, user.getTenantKey(), menuType.name());

                break;
            // Any other menu type leaves the page null, which produces an empty Page below.
            default:
                break;
        }
        // Records default to an empty list so transRecords can run even when no page was returned.
        List<EbuilderTpaMenuAllowSetDetailVO> records = new ArrayList<>();
        if (Util.isNotEmpty(tpaObjAllowList)) {
            records = tpaObjAllowList.getRecords();
        }
        transRecords(records);
        // The DAO page is returned with its records changed in place by the name overrides and
        // transRecords.
        return Util.isEmpty(tpaObjAllowList) ? new Page<>() : tpaObjAllowList;
    }

    @Override
    public List<Long> getTpaObjAllowSetDetailList(Long objId, MenuType menuType, User user) {
        // Page 1 with size 1000 is requested, so only the first 1000 records in query order can
        // contribute ids.
        Page<EbuilderTpaMenuAllowSetDetailVO> tpaObjAllowSetDetailList = getTpaObjAllowSetDetailList(objId, 1L, 1000L, null, menuType, user);
        // Util.getIntValue converts allowSet before the comparison; only records equal to 1 have
        // their funcId kept.
        return tpaObjAllowSetDetailList.getRecords().stream().filter(e -> Util.equals(1, Util.getIntValue(e.getAllowSet()))).map(EbuilderTpaMenuAllowSetDetailVO::getFuncId).collect(Collectors.toList());
    }

    /**
     * A null allowSet is set to 0, so callers only see explicit values and never null.
     */
    private void transRecords(List<EbuilderTpaMenuAllowSetDetailVO> records) {
        for (EbuilderTpaMenuAllowSetDetailVO record : records) {
            if (Util.isNull(record.getAllowSet())) {
                record.setAllowSet(0);
            }
        }
    }


    /**
     * Builds the shared filter: same object and tenant, not deleted, third_party_flag 0 or null,
     * ordered by show_order then id.
     */
    private QueryWrapper<EbuilderTpaMenuAllowSetDetailVO> getTpaQueryWrapper(Long objId, User user) {
        QueryWrapper<EbuilderTpaMenuAllowSetDetailVO> tpaQueryWrapper = new QueryWrapper<>();
        tpaQueryWrapper.eq("ebt.obj_id", objId)
                .eq("ebt.tenant_key", user.getTenantKey())
                .eq("ebt.delete_type", "0")
                .and(orQ -> {
                    orQ.eq("ebt.third_party_flag", 0)
                            .or()
                            .isNull("ebt.third_party_flag");
                })
                .orderByAsc("ebt.show_order")
                .orderByAsc("ebt.id");
        return tpaQueryWrapper;
    }

    @Override
    public List<Long> getAllowSetFieldIds(Long formId, String tenantKey) {
        // The form id is first resolved to its object id, because allow-set rows are looked up by
        // object.
        Long objId = objDao.getObjIdByFormId(tenantKey, formId);
        return ebuilderTpaMenuAllowSetDetailDao.getAllowSetFieldIdsByObjId(objId, tenantKey);
    }

    @Override
    public void getAllowSetFieldIds(List<Long> fieldIds, String tenantKey) {
        // An empty or null list skips the DAO call.
        if (Util.isNotEmpty(fieldIds)) {
            ebuilderTpaMenuAllowSetDetailDao.getAllowSetFieldIds(fieldIds, tenantKey);
        }

    }


    @Override
    public List<Long> filterNoAllowSetFieldIds(List<Long> fieldIds, String tenantKey) {
        try {
            // Null or empty input is returned as given, with no query.
            if (!Util.isNotEmpty(fieldIds)) {
                return fieldIds;
            }
            // drainTo removes up to 500 ids per pass, so the loop ends once every id has been
            // taken; e.g. 1200 ids run as batches of 500, 500 and 200.
            BlockingQueue<Long> fieldIdQueue = new LinkedBlockingQueue<>(fieldIds);
            List<Long> allowSetFieldIds = new ArrayList<>();

            // 分批查询字段，每批最多500个
            while (!fieldIdQueue.isEmpty()) {
                List<Long> batchFieldIds = new ArrayList<>();
                fieldIdQueue.drainTo(batchFieldIds, 500);
                List<Long> batchAllowSetFieldIds = ebuilderTpaMenuAllowSetDetailDao.getAllowSetFieldIds(batchFieldIds, tenantKey);
                if (Util.isNotEmpty(batchAllowSetFieldIds)) {
                    allowSetFieldIds.addAll(batchAllowSetFieldIds);
                }
            }

            // When no id is allowed, the original list is returned unchanged rather than a copy.
            if (!Util.isNotEmpty(allowSetFieldIds)) {
                return fieldIds;
            }

            // 剔除已允许设置的字段
            return fieldIds.stream()
                    .filter(id -> !allowSetFieldIds.contains(id))
                    .collect(Collectors.toList());

        } catch (Exception e) {
            // Any failure during the batches or the filter returns the input unfiltered, so
            // callers still get all ids.
            log.error("filterNoAllowSetFieldIds: ", e);
            return fieldIds;
        }
    }

    public void setFieldDetailHaveUpdate(List<Long> fieldIds, String tenantKey) {
        // Nothing is sent to the DAO for an empty or null list.
        if (Util.isNotEmpty(fieldIds)) {
            ebuilderTpaMenuAllowSetDetailDao.setFieldDetailHaveUpdate(fieldIds, tenantKey);
        }
    }


    @Override
    public List<Long> getAllowSetFieldIds(Long formId, Integer allowSet, Integer haveUpdate, String tenantKey) {

        try {
            // Resolves the object from the form as in the two-argument overload; any exception is
            // logged and an empty list returned.
            Long objId = objDao.getObjIdByFormId(tenantKey, formId);
            return ebuilderTpaMenuAllowSetDetailDao.getAllowSetFieldIdsByObjId(objId, tenantKey);
        } catch (Exception e) {
            log.error("getAllowSetFieldIds failed: ", e);
            return new ArrayList<>();
        }
    }


    @Override
    public EbuilderTpaMenuAllowSetDetailPO saveOrUpdatePO(EbuilderTpaMenuAllowSetDetailPO po, SimpleEmployee user) {
        // 按 objId、funcId、menuType 查询已有记录，存在则只更新 allowSet，否则新增
        QueryWrapper<EbuilderTpaMenuAllowSetDetailPO> queryWrapper = new QueryWrapper<>();
        // One row is expected per object, function, menu type and tenant among rows that are not
        // deleted; selectOne relies on this match.
        queryWrapper.eq("obj_id", po.getObjId())
                .eq("func_id", po.getFuncId())
                .eq("delete_type", "0")
                .eq("menu_type", po.getMenuType())
                .eq("tenant_key", user.getTenantKey());
        EbuilderTpaMenuAllowSetDetailPO poInDB = ebuilderTpaMenuAllowSetDetailDao.selectOne(queryWrapper);
        // For an existing row only allowSet is copied from the incoming po, and the stored row is
        // returned.
        if (Util.isNotEmpty(poInDB)) {
            poInDB.setAllowSet(po.getAllowSet());
            ebuilderTpaMenuAllowSetDetailDao.updateById(poInDB);
            return poInDB;
        } else {
            // A new row gets its creation time, a generated id, the creator and tenant, and
            // deleteType 0 so the "0" delete filters used in the queries find it.
            po.setCreateTime(DateUtils.getCurrentTimestamp());
            po.setDeleteType(0);
            po.setId(IdGenerator.generate());
            po.setCreator(user.getId());
            po.setTenantKey(user.getTenantKey());
            ebuilderTpaMenuAllowSetDetailDao.insert(po);
            return po;
        }
    }

}
