/*
 * Builds the header information for a physical-table record: "objInfo" holds the object's dnEdit
 * and dnEnable settings, and "dataInfo" holds the record details. With neither a data id nor a
 * form data id, dataInfo describes a new record: current time, the creator (otherOperator or the
 * current user), the creator's department and the user's classification options. Otherwise the
 * stored row is loaded and its status, creator, updater, times, classification and, at flow end,
 * flow number are copied. In both cases the data name then falls back to a generated name, may be
 * replaced by the flow name, and is finally passed through the system variable parser.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.zalmevel.common.component.form.item.WeaFormOption;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.datasecurity.cache.ClassifiedProtectionCache;
import com.zalmevel.datasecurity.entity.DSClassification;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.dto.WeaDSFormOptionDto;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 描述 获取物理表数据名称及数据信息
 */
@Component
public class PhysicalTableGetDataNameCmd {
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private EmployeeUtil employeeUtil;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private ClassifiedProtectionCache classifiedProtectionCache;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;
    private static final Logger logger = LoggerFactory.getLogger(PhysicalTableGetDataNameCmd.class);

    /**
     * dataId is reassigned inside, which is why it is the only id parameter not declared final.
     */
    public Map<String, Object> get(final Long objId, Long dataId, final Long formDataId, final SimpleEmployee user, final Boolean isFlowEnd, final Long otherOperator) {
        Map<String, Object> result = new HashMap<>();

        // 处理数据对象信息
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Map<String, Object> objInfo = new HashMap<>();
        String dnEnable = obj.getDnEnable();

        // A null or empty dnEnable is reported as "0"; a missing dnEdit is reported as 0.
        if (dnEnable == null || "".equals(dnEnable)) {
            dnEnable = "0";
        }
        int dnEdit = 0;
        if (Util.isNotEmpty(obj.getDnEdit())) {
            dnEdit = obj.getDnEdit().intValue();
        }
        objInfo.put("dnEdit", dnEdit);
        objInfo.put("dnEnable", dnEnable);
        result.put("objInfo", objInfo);

        Map<String, Object> dataInfo = new HashMap<>();
        // Both ids null means a record that has not been saved yet, so values come from the user
        // rather than storage.
        if (formDataId == null && dataId == null) {
            Long creatorId = user.getEmployeeId();
            // A non-empty otherOperator replaces the current user as the creator being looked up.
            if (Util.isNotEmpty(otherOperator)) {
                creatorId = otherOperator;
            }
            SimpleEmployee creatorSimpleEmployee = this.employeeUtil.getSimpleEmployeeById(user.getTenantKey(), creatorId);
            if (creatorSimpleEmployee == null || Util.isEmpty(creatorSimpleEmployee.getEmployeeId())) {
                // The creator falls back to the current user when the requested creator cannot be
                // resolved.
                creatorSimpleEmployee = user;
            }
            dataInfo.put("createTime", DateUtils.getTimestampString(DateUtils.getCurrentTimestamp()));
            // The identity check detects the fallback above; in that case the id comes from
            // user.getId() instead of getEmployeeId().
            dataInfo.put("creator", StringUtils.toString(creatorSimpleEmployee == user ? user.getId() : creatorSimpleEmployee.getEmployeeId()));
            dataInfo.put("creatorName", creatorSimpleEmployee.getUsername());
            if (Util.isNotEmpty(creatorSimpleEmployee.getDepartment())) {
                dataInfo.put("department", StringUtils.toString(creatorSimpleEmployee.getDepartment().getId()));
                dataInfo.put("departmentName", creatorSimpleEmployee.getDepartment().getName());
            }

            // Adds a "classification" entry only when the object's classification flag is 1.
            handleUserClassification(dataInfo, user, obj);
        } else {
            PhysicalData physicalData = null;
            // Lookup order: the form data id is used only when dataId is null; otherwise dataId is
            // tried first as a form table id and then as the row's own id.
            if (dataId == null) {
                physicalData = physicalTableDataDao.getPhysicalDataByFormDataId(formDataId);
            } else {
                physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
                if (Util.isEmpty(physicalData)) {
                    physicalData = physicalTableDataDao.getPhysicalDataById(dataId);
                    if (Util.isNotEmpty(physicalData)) {
                        // When the row was found by its own id, dataId is switched to that row's
                        // form table id.
                        dataId = physicalData.getFormTableId();
                    }
                }
            }

            dataInfo.put("dataStatus", physicalData.getDataStatus());

            Long creator = physicalData.getCreator();
            SimpleEmployee creatorSimpleEmployee = this.employeeUtil.getSimpleEmployeeById(user.getTenantKey(), creator);
            // An unresolved creator is only logged; the name fields below then fall back to "" or
            // are left out.
            if (Util.isEmpty(creatorSimpleEmployee)) {
                logger.info("creatorSimpleEmployee is null,creator={}", creator);
            }

            dataInfo.put("id", Util.null2String(physicalData.getId()));
            dataInfo.put("dataName", physicalData.getName());

            // 时间的年月日时分秒模式
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String createTime = Util.isNotEmpty(physicalData.getCreateTime()) ? simpleDateFormat.format(physicalData.getCreateTime()) : "";
            dataInfo.put("createTime", createTime);
            dataInfo.put("creator", StringUtils.toString(creator));

            // 查询创建人是否是外部人员
            boolean isDefaultExternal = hrmRemoteExternalRPCService.isDefaultExternal(null, creator, user.getTenantKey());
            // 外部人员不对外暴露创建人信息
            if (isDefaultExternal) {
                dataInfo.put("creatorName", SystemEnv.getHtmlLabelName(189940L, "游客"));
                dataInfo.put("department", "");
                dataInfo.put("departmentName", "");
            } else {
                dataInfo.put("creatorName", Util.isEmpty(creatorSimpleEmployee) ? "" : creatorSimpleEmployee.getUsername());
                // The department keys are written only for a resolved creator who has a
                // department; otherwise they are absent from dataInfo.
                if (Util.isNotEmpty(creatorSimpleEmployee) && Util.isNotEmpty(creatorSimpleEmployee.getDepartment())) {
                    dataInfo.put("department", StringUtils.toString(creatorSimpleEmployee.getDepartment().getId()));
                    dataInfo.put("departmentName", creatorSimpleEmployee.getDepartment().getName());
                }
            }

            // dataInfo always gets "updater", as an empty map when the row has no updater or the
            // updater cannot be resolved.
            Map<String, Object> updaterMap = new HashMap<>();
            if (Util.isNotEmpty(physicalData.getUpdater())) {
                Long updaterId = physicalData.getUpdater();
                SimpleEmployee updater = this.employeeUtil.getSimpleEmployeeById(user.getTenantKey(), updaterId);
                if (Util.isNotEmpty(updater)) {
                    updaterMap.put("id", Util.null2String(updater.getEmployeeId()));
                    updaterMap.put("name",  Util.null2String(updater.getUsername()));
                }
            }

            dataInfo.put("updater", updaterMap);

            String updateTime = Util.isNotEmpty(physicalData.getUpdateTime()) ? simpleDateFormat.format(physicalData.getUpdateTime()) : "";
            dataInfo.put("updateTime", updateTime);
            // Uses the four-argument overload, which may also write the user's options into
            // dataInfo as a side effect.
            dataInfo.put("classification", handleDataClassification(physicalData, obj, dataInfo, user));

            // isView is always true here, so flowSystemNumber is always set to the row's flow
            // number string.
            if (isFlowEnd) {
                boolean isView = true;
                physicalData.getFlowId();
                dataInfo.put("flowSystemNumber", isView ? Util.null2String(physicalData.getFlowSystemNumber()) : "");
            }
        }

        // The show name is localized before the fallback name below is built from it.
        if (mutilangSetHelper.hasBeenInternationalized(obj.getShowNameLabelId())) {
            obj.setShowName(mutilangSetHelper.replaceMultilangsetData(obj.getShowName(), "", user.getEmployeeId(),
                    user.getTenantKey(),obj.getShowNameLabelId()));
        }

        // New records never set dataName, so they always get this name: the show name, the user
        // name joined by "-", a space, and the first 16 characters of the current timestamp's
        // string form.
        if (StringUtils.toString(dataInfo.get("dataName")).trim().equals("")) {
            dataInfo.put("dataName", obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16));
        }

        // The flow name is looked up by formDataId and replaces the name only when it is
        // non-empty; an RpcException is logged and the earlier name is kept.
        if (isFlowEnd) {
            try {
                String flowName = this.ebuilderFlowForFormService.getFlowNameByDataId(obj.getAppId(), user.getTenantKey(), formDataId);
                if (!StringUtils.isEmpty(flowName)) {
                    dataInfo.put("dataName", flowName);
                }
            } catch (RpcException e) {
                logger.error("getFlowNameByDataId==id:" + formDataId + "<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            }
        }
        // The parser runs last, so generated, stored and flow names all pass through it.
        dataInfo.put("dataName", SystemVariableParser.parse(Util.null2String(dataInfo.get("dataName"))));


        result.put("dataInfo", dataInfo);
        return result;
    }

    /**
     * This three-argument overload always returns an empty list.
     */
    @Deprecated
    private List<WeaFormOption> handleDataClassification(final PhysicalData data, Obj obj, Map<String, Object> dataInfo) {
        return Collections.emptyList();
    }



    /**
     * Returns an empty list unless the object's classification flag is 1. For status 0 rows it
     * takes the user's options and marks as default the one whose id equals the row's
     * classification, giving it the row's expiry. For any other status it builds one option from
     * the cached classification.
     */
    private List<WeaDSFormOptionDto> handleDataClassification(final PhysicalData data, Obj obj, Map<String, Object> dataInfo, SimpleEmployee user) {
        if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {
            String classification = StringUtils.toString(data.getClassification());
            String classificationExpire = StringUtils.toString(data.getClassificationExpire());
            int dataStatus = Util.getIntValue(Util.null2String(data.getDataStatus()));
            if (dataStatus == 0) {
                handleUserClassification(dataInfo, user, obj);
                List<WeaDSFormOptionDto> classificationList = (List<WeaDSFormOptionDto>)dataInfo.get("classification");
                if (!CollectionUtils.isEmpty(classificationList)) {
                    String tempClassficationExpire = classificationExpire;
                    // peek changes the option objects themselves, so the list stored under
                    // "classification" in dataInfo carries the same default marks.
                    List<WeaDSFormOptionDto> collect = classificationList.stream().peek(weaFormOption -> {
                        if (classification.equals(weaFormOption.getId())) {
                            weaFormOption.setIsDefault(1);
                            weaFormOption.setValidity(tempClassficationExpire);
                        } else {
                            weaFormOption.setIsDefault(0);
                        }
                    }).collect(Collectors.toList());
                    return collect;
                } else {
                    // Reached when the user has no options; returns whatever
                    // handleUserClassification stored.
                    return (List<WeaDSFormOptionDto>)dataInfo.get("classification");
                }
            } else {
                // The cache is read by the object's tenant and the numeric classification code;
                // the row's expiry wins over the cached validity when it is not empty.
                int classificationCode = Util.getIntValue(classification);
                DSClassification classificationCache = this.classifiedProtectionCache.getResourceClassificationCache(obj.getTenantKey(), classificationCode);
                String validity = Util.isNotEmpty(classificationExpire) ? classificationExpire : Util.null2String(classificationCache.getValidity());
                WeaDSFormOptionDto formOption = new WeaDSFormOptionDto(classification, this.buildClassificationShowName(classificationCache), classificationCache.getIsDefault(), validity, classificationCache.getValidityDefault());
                formOption.setIdentifier(classificationCache.getIdentifier());
                return Collections.singletonList(formOption);
            }
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * A non-empty custom show name takes precedence over the standard show name.
     */
    private String buildClassificationShowName(DSClassification classificationCache) {
        return StringUtils.isEmpty(classificationCache.getCustomShowName()) ? classificationCache.getShowName() : classificationCache.getCustomShowName();
    }

    /**
     * Does nothing unless the object's classification flag is 1. It stores the resource DTOs when
     * that list is non-empty, and otherwise stores the raw options from
     * getWeaFormClassificationByUser.
     */
    private void handleUserClassification(Map<String, Object> dataInfo, SimpleEmployee user, Obj obj) {
        if (Objects.nonNull(obj.getClassification()) && obj.getClassification() == 1) {
            List<WeaDSFormOption> weaDSFormOptions = this.classficationHelper.getWeaFormClassificationByUser(user);
            List<WeaDSFormOptionDto> weaDSFormOptionDtos = this.classficationHelper.getWeaDSFormResourceInfo(weaDSFormOptions, user);
            if (!CollectionUtils.isEmpty(weaDSFormOptionDtos)) {
                dataInfo.put("classification", weaDSFormOptionDtos);
            } else {
                dataInfo.put("classification", weaDSFormOptions);
            }
        }

    }
}
