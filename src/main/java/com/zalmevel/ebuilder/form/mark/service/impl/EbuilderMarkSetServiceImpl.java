/*
 * Manages mark settings: records tied to an object through objId that point at a workflow
 * (targetId) and a mark definition. It saves, lists, switches on or off, removes, reorders and
 * copies these records. Plain reads and saves go through the injected command objects, while
 * status, order, copy and lookups go straight to EbuilderMarkDao. Workflow-side mark services are
 * looked up per call for the current user. Changes are recorded as operation logs: saveOrUpdate
 * fills the current annotation-driven log context, and the other mutations build their own context
 * through writeMarkSetLog.
 */
package com.zalmevel.ebuilder.form.mark.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.mark.cmd.GetEbuilderMarkFieldsCmd;
import com.zalmevel.ebuilder.form.mark.cmd.GetEbuilderMarkSetCmd;
import com.zalmevel.ebuilder.form.mark.cmd.GetEbuilderMarkSetListCmd;
import com.zalmevel.ebuilder.form.mark.cmd.SaveEbuilderMarkSetCmd;
import com.zalmevel.ebuilder.form.mark.cmd.SaveEbuilderMarkSetListCmd;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderMarkDao;
import com.zalmevel.ebuilder.form.mark.dao.EbuilderTpaMarkDao;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderTpaMarkSetConfig;
import com.zalmevel.ebuilder.form.mark.entity.MarkSourceType;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkCopyRequest;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkOrderRequest;
import com.zalmevel.ebuilder.form.mark.request.EbuilderMarkSetRequest;
import com.zalmevel.ebuilder.form.mark.service.EbuilderMarkSetService;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.mark.vo.EbuilderMarkSetVO;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.framework.util.ServiceUtil;
import com.zalmevel.workflow.common.util.OrgUtil;
import com.zalmevel.workflow.mark.services.MarkDefService;
import com.zalmevel.workflow.mark.services.MarkFieldService;
import com.zalmevel.workflow.mark.services.impl.MarkDefServiceImpl;
import com.zalmevel.workflow.mark.services.impl.MarkFieldServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class EbuilderMarkSetServiceImpl extends EbBaseServiceImpl<EbuilderMarkDao, EbuilderMarkSet> implements EbuilderMarkSetService {

    /**
     * Command objects that carry out single-record save and read, field lookup, and list read and
     * save; the methods below forward to them unchanged.
     */
    @Autowired
    private SaveEbuilderMarkSetCmd saveEbuilderMarkSetCmd;

    @Autowired
    private GetEbuilderMarkSetCmd getEbuilderMarkSetCmd;

    @Autowired
    private GetEbuilderMarkFieldsCmd getEbuilderMarkFieldsCmd;

    @Autowired
    private GetEbuilderMarkSetListCmd getEbuilderMarkSetListCmd;

    @Autowired
    private SaveEbuilderMarkSetListCmd saveEbuilderMarkSetListCmd;

    @Autowired
    private EbuilderMarkDao ebuilderMarkDao;

    @Autowired
    private EbuilderTpaMarkDao ebuilderTpaMarkDao;
    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private EbuilderMarkUtil markUtil;

    private final static Logger logger = LoggerFactory.getLogger(EbuilderMarkSetServiceImpl.class);

    /**
     * The annotation names getMarketSetting as its info method, and the body below adds target and
     * grouping details to the same current context.
     */
    @Override
    @Elog(module = "form", function = "markSet", operateType = "0", operateTypeName = "222373", infoMethod = "getMarketSetting", groupid = "MarkSet", groupName = "219609")
    public EbuilderMarkSet saveOrUpdate(User user, @ElogPrimaryBean EbuilderMarkSet ebuilderMarkSet) {
        // The save runs first and its result is returned unchanged. The logging block after it can
        // only fail into the catch, so it never undoes or blocks the save.
        EbuilderMarkSet ebMarkSetInfo = saveEbuilderMarkSetCmd.saveOrUpdate(user, ebuilderMarkSet);

        try {
            LoggerContext<ThirdPartyLog> loggerContext = ElogUtils.currentElogContext();
            String targetId = Util.null2String(ebuilderMarkSet.getObjId());
            loggerContext.setTargetId(targetId);
            String markSourceType = Util.null2String(ebuilderMarkSet.getMarkSourceType());
            // A case-insensitive match against the FRONT value moves the entry into the
            // "MarkSet_tpa" group. Any other source type keeps the group from the annotation.
            if(markSourceType.equalsIgnoreCase(MarkSourceType.FRONT.getValue())){
                loggerContext.setGroupId("MarkSet_tpa");
            }
            loggerContext.setCustomInfo(new ThirdPartyLog(ebuilderMarkSet.getId()));
        } catch (Exception e) {
            logger.error("saveOrUpdate>>>>error:{}", e);
        }

        return ebMarkSetInfo;
    }

    @Override
    public EbuilderMarkSet getEbMarkSetInfo(User user, Long objId) {
        return getEbuilderMarkSetCmd.getEbMarkSetInfo(user, objId);
    }

    @Override
    public List<Field> getEbMarkFields(Long objId, String targetMarkField, String tenantKey) {
        return getEbuilderMarkFieldsCmd.getEbMarkFields(objId, targetMarkField, tenantKey);
    }

    @Override
    public String getEbMarkTargetId() {
        // Only produces a fresh generated id as a string. Nothing is stored, so two calls give two
        // unrelated ids.
        Long id = IdGenerator.generate();
        return Util.null2String(id);
    }

    /**
     * Wraps each record from the list command in a VO filled by the multilingual helper. The
     * result is an empty list, not null, when nothing is found. The user must be a SimpleEmployee
     * or the cast throws.
     */
    @Override
    public List<EbuilderMarkSetVO> getEbMarkSetList(User user, Long objId) {
        List<EbuilderMarkSetVO> resultList = new ArrayList<>();
        List<EbuilderMarkSet> ebMarkSetList = getEbuilderMarkSetListCmd.getEbMarkSetList(user, objId);
        if (Util.isNotEmpty(ebMarkSetList)) {
            for (EbuilderMarkSet markSet : ebMarkSetList) {
                EbuilderMarkSetVO objMultilingual = new EbuilderMarkSetVO();
                markUtil.handleMultiLangSetForMarkSetMultilingual(objMultilingual, markSet, (SimpleEmployee) user);
                resultList.add(objMultilingual);
            }
        }
        return resultList;
    }

    @Override
    public EbuilderMarkSetRequest saveEbMarkSetList(User user, EbuilderMarkSetRequest ebuilderMarkSetRequest) {
        return saveEbuilderMarkSetListCmd.SaveEbuilderMarkSetList(user, ebuilderMarkSetRequest);
    }

    /**
     * The log entry and the status update are independent. A lookup or logging failure is only
     * logged, and the DAO update still runs and its Boolean is returned. When no record matches
     * targetId, no log is written but the update still runs.
     */
    @Override
    public Boolean updateEbMarkStatus(User user, Long targetId, Integer isUse) {
        String tenantKey = user.getTenantKey();

        try {
            List<EbuilderMarkSet> objIdAndUseList = ebuilderMarkDao.getObjIdAndUseByTargetId(targetId, tenantKey);
            if(CollectionUtils.isNotEmpty(objIdAndUseList)){
                // Only the first matching row feeds the log, even if several rows share this
                // targetId.
                EbuilderMarkSet ebuilderMarkSet = objIdAndUseList.get(0);
                String sourceId = Util.null2String(ebuilderMarkSet.getObjId());
                // The new value is a partial record holding only id, objId and the requested use
                // flag, so the log compares the full stored record against just these fields.
                EbuilderMarkSet newEbuilderMarkSet = new EbuilderMarkSet();
                newEbuilderMarkSet.setId(ebuilderMarkSet.getId());
                newEbuilderMarkSet.setObjId(Util.getLongValue(sourceId));
                newEbuilderMarkSet.setUse(isUse);
                writeMarkSetLog("", "2", "219610", ebuilderMarkSet.getId(), sourceId, "222374",
                    ebuilderMarkSet,newEbuilderMarkSet,"MarkSet");
            }
        } catch (Exception e) {
            logger.error("updateEbMarkStatus>>>>writeMarkSetLog>>>error:", e);
        }
        Boolean aBoolean = ebuilderMarkDao.updateEbMarkStatus(tenantKey, targetId, isUse);
        return aBoolean;
    }

    /**
     * ids is a comma-separated list, for example "11,12" becomes ["11","12"]. Each record found is
     * logged with itself as the old value and null as the new one, then all ids are removed for
     * the user's tenant.
     */
    @Override
    public Boolean updateEbMarkDeleteType(User user, String ids, String sourceType) {
        List<String> collect = Arrays.stream(ids.split(",")).collect(Collectors.toList());
        try {
            // Logging failures are swallowed so the removal below always runs.
            List<EbuilderMarkSet> ebuilderMarkSetByIds = ebuilderMarkDao.getEbuilderMarkSetByIds(collect, user.getTenantKey());
            for (EbuilderMarkSet ebuilderMarkSetById : ebuilderMarkSetByIds) {
                writeMarkSetLog(sourceType, "3", "222471", ebuilderMarkSetById.getId(), StringUtils.toString(ebuilderMarkSetById.getObjId()), "222479", ebuilderMarkSetById, null, "MarkSet");
            }
        } catch (Exception e) {
            logger.error("updateEbMarkDeleteType>>>>writeMarkSetLog>>>error:", e);
        }

        return removeByIds(collect, true, user.getTenantKey());
    }

    /**
     * FRONT returns custom records followed by system records. APPBACKRUN returns system records
     * only. Any other type leaves the list null, and the method returns an empty list.
     */
    @Override
    public List<EbuilderMarkSetVO> getEbMarkSetListBySourceType(User user, Long objId, MarkSourceType sourceType) {
        List<EbuilderMarkSetVO> resultList = new ArrayList<>();
        List<EbuilderMarkSet> ebuilderMarkSetInfo = null;
        switch (sourceType) {
            case FRONT:
                ebuilderMarkSetInfo = new ArrayList<>();
                List<EbuilderMarkSet> cumDataList = getAppRunCusMarkSetList(objId, user, sourceType);
                List<EbuilderMarkSet> sysDataList = getAppRunMarkSetList(objId, user);
                ebuilderMarkSetInfo.addAll(cumDataList);
                ebuilderMarkSetInfo.addAll(sysDataList);
                break;
            case APPBACKRUN:
                ebuilderMarkSetInfo = getAppRunMarkSetList(objId, user);
                break;
            default:
                break;
        }
        if (CollectionUtils.isEmpty(ebuilderMarkSetInfo)) {
            return resultList;
        }

        // Per-object third-party config rows for this tenant. They are mapped from belongId to the
        // opened flag. Rows without a belongId are dropped, and two rows with the same belongId
        // make toMap throw IllegalStateException.
        QueryWrapper<EbuilderTpaMarkSetConfig> queryWrapper = new QueryWrapper<>();

        queryWrapper.lambda().eq(EbuilderTpaMarkSetConfig::getObjId, objId)
                        .eq(BaseEntity::getTenantKey, user.getTenantKey());
        List<EbuilderTpaMarkSetConfig> ebuilderTpaMarkSetConfigs = ebuilderTpaMarkDao.selectList(queryWrapper);

        Map<Long, Integer> markSetConfigMap = ebuilderTpaMarkSetConfigs.stream().filter(e -> Util.isNotEmpty(e.getBelongId())).collect(Collectors.toMap(e -> e.getBelongId(), e -> e.getOpened()));

        ebuilderMarkSetInfo.forEach(e -> {
            Long markDefId = e.getMarkDefId();
            Long workflowId = e.getWorkflowId();

            // The field edit table is fetched only when both markDefId and workflowId are set.
            // Otherwise the record gets an empty map, never null.
            Map<String, Object> markFieldEditTable = new HashMap<>();
            if (Objects.nonNull(markDefId) && Objects.nonNull(workflowId)) {
                markFieldEditTable = getMarkFieldService().getMarkFieldEditTable(markDefId, workflowId);
            }
            e.setData(markFieldEditTable);
            // isSystem and type are exact opposites. A source type of "back" or an empty one gives
            // isSystem true and type "sys". Any other value, for example "front", gives false and
            // "cus".
            e.setIsSystem("back".equalsIgnoreCase(Util.null2String(e.getMarkSourceType())) || Util.isEmpty(e.getMarkSourceType()));
            e.setType(!"back".equalsIgnoreCase(Util.null2String(e.getMarkSourceType())) && !Util.isEmpty(e.getMarkSourceType()) ? "cus" : "sys");

            // For FRONT requests only, a config row keyed by this record's id overrides the stored
            // use flag with its opened value.
            if("front".equalsIgnoreCase(sourceType.getValue()) && markSetConfigMap.containsKey(e.getId())){
                e.setUse(markSetConfigMap.get(e.getId()));
            }
        });

        if(Util.isNotEmpty(ebuilderMarkSetInfo)){
            for(EbuilderMarkSet markSet : ebuilderMarkSetInfo){
                EbuilderMarkSetVO objMultilingual = new EbuilderMarkSetVO();
                markUtil.handleMultiLangSetForMarkSetMultilingual(objMultilingual, markSet, (SimpleEmployee) user);
                resultList.add(objMultilingual);
            }
        }

        return resultList;
    }

    /**
     * The first id only locates the owning objId. Ids that are not among that object's records are
     * skipped. If the first id is unknown, or the list is empty, nothing is updated or logged.
     */
    @Override
    public void updateOrder(EbuilderMarkOrderRequest orderRequest, User user) {
        List<Long> orderIds = orderRequest.getOrderIds();
        if(Util.isNotEmpty(orderIds)){
            Long id = orderIds.get(0);
            EbuilderMarkSet markSetOne = ebuilderMarkDao.getEbuilderMarkSetById(id, user.getTenantKey());
            if (markSetOne == null) {
                return;
            }
            Long objId = markSetOne.getObjId();

            List<EbuilderMarkSet> ebuilderMarkSetInfoList = ebuilderMarkDao.getEbuilderMarkSetInfoList(objId,user.getTenantKey());
            List<Long> oldIds = ebuilderMarkSetInfoList.stream().map(e -> e.getId()).collect(Collectors.toList());
            String oldValus = org.apache.commons.lang3.StringUtils.join(oldIds,",");
            // Positions are handed out from the end of the request in steps of 5. For [A, B, C]: C
            // gets 5, B gets 10, A gets 15. A skipped id uses no step, so [A, X, C] with X foreign
            // gives C 5 and A 10.
            int orderIndex =5;
            for(int index = orderIds.size()-1;index>=0;index--){
                Long orderId = orderIds.get(index);
                if (!oldIds.contains(orderId)) {
                    continue;
                }
                EbuilderMarkSet markSet = new EbuilderMarkSet();
                markSet.setId(orderId);
                markSet.setShowOrder(orderIndex);
                markSet.setUpdateTime(DateUtils.getCurrentTimestamp());
                ebuilderMarkDao.updateOrder(markSet);
                orderIndex+=5;
            }

            // The log compares the stored order, joined from the DAO result in its own order, with
            // the requested list joined as given, foreign ids included. It is written after all
            // updates, with the first id as config id.
            String newValue = org.apache.commons.lang3.StringUtils.join(orderIds,",");
            EbuilderMarkSet oldMarkSet = new EbuilderMarkSet();
            oldMarkSet.setElogMarkOrder(oldValus);
            EbuilderMarkSet newMarkSet = new EbuilderMarkSet();
            newMarkSet.setElogMarkOrder(newValue);
            writeMarkSetLog("", "2", "293117", id, Util.null2String(objId), "293118",
                    oldMarkSet,newMarkSet,"MarkSet");
        }
    }

    /**
     * Needs a request with id and markDefId. The workflow side copies the mark definition first,
     * and a local record is added only when that copy reports a newWorkflowId and the source
     * record exists. Whenever the method returns normally it returns true, even if nothing was
     * copied.
     */
    @Override
    public Boolean copyMarkInfo(EbuilderMarkCopyRequest copyRequest, User user) {
        if(Util.isNotEmpty(copyRequest) && Util.isNotEmpty(copyRequest.getId())&& Util.isNotEmpty(copyRequest.getMarkDefId())){
            Map<String,Object> params = new HashMap<>();
            params.put("markDefId",copyRequest.getMarkDefId());
            Map<String,Object> workflowCopyResult = getMarkDefService().copyMarkInfo(params);
            if(Util.isNotEmpty(workflowCopyResult) && Util.isNotEmpty(workflowCopyResult.get("newWorkflowId"))){
                Long newWorkflowId = Util.getLongValue(workflowCopyResult.get("newWorkflowId"));
                // Read even when absent. It is applied only if the result holds newMarkDefId, so
                // otherwise the copy keeps the source's markDefId.
                Long newMarkDefId = Util.getLongValue(workflowCopyResult.get("newMarkDefId"));
                EbuilderMarkSet oldMarkSet = ebuilderMarkDao.getEbuilderMarkSetById(copyRequest.getId(), user.getTenantKey());

                if(Util.isNotEmpty(oldMarkSet)){
                    // The copy is placed 5 after the current highest order for the request's
                    // objId, with 0 as the fallback. A max of 20 gives 25.
                    int maxOrder = Util.getIntValue(ebuilderMarkDao.getMaxOrder(copyRequest.getObjId(),user.getTenantKey()),0)+5;
                    EbuilderMarkSet newMarkSet = new EbuilderMarkSet();
                    // Every property is taken from the source record first. Only identity,
                    // timestamps, creator, tenant, edit lock, target, mark definition and order
                    // are replaced afterwards, so objId stays that of the source.
                    BeanUtils.copyProperties(oldMarkSet, newMarkSet);
                    newMarkSet.setId(IdGenerator.generate());
                    newMarkSet.setCreateTime(DateUtils.getCurrentTimestamp());
                    newMarkSet.setUpdateTime(DateUtils.getCurrentTimestamp());
                    newMarkSet.setCreator(user.getUserId());
                    newMarkSet.setTenantKey(user.getTenantKey());
                    // Every copy is marked forbidEdit = 1, whatever the source had.
                    newMarkSet.setForbidEdit(1);
                    newMarkSet.setTargetId(newWorkflowId);
                    if (Util.isNotEmpty(workflowCopyResult.get("newMarkDefId"))) {
                        newMarkSet.setMarkDefId(newMarkDefId);
                    }
                    newMarkSet.setShowOrder(maxOrder);
                    ebuilderMarkDao.addMarkSet(newMarkSet);
                }
            }
        }
        return true;
    }

    /**
     * Resolved on each call through ServiceUtil for the current OrgUtil user rather than injected,
     * so it follows whoever is calling at that moment.
     */
    private MarkDefService getMarkDefService(){
        return (MarkDefService) ServiceUtil.getService(MarkDefServiceImpl.class, OrgUtil.getCurrentUser());
    }


    /**
     * System records for the object, kept only when their id is in the id list the menu detail
     * service returns for MenuType.code and this user. A record missing from that list is hidden
     * even though it exists.
     */
    private List<EbuilderMarkSet> getAppRunMarkSetList(Long objId, User user) {
        List<EbuilderMarkSet> dataList = new ArrayList<>();

        dataList = ebuilderMarkDao.getAppRunMarkSetList(objId, user.getTenantKey());

        List<Long> dataIds = ebuilderTpaMenuSetDetailService.getTpaObjAllowSetDetailList(objId, MenuType.code, user);
        dataList = dataList.stream().filter(e -> dataIds.contains(e.getId())).collect(Collectors.toList());
        return dataList;
    }

    /**
     * Custom records for the object and tenant, returned without any permission filter.
     */
    private List<EbuilderMarkSet> getAppRunCusMarkSetList(Long objId, User user, MarkSourceType sourceType) {
        List<EbuilderMarkSet> dataList = new ArrayList<>();

        dataList = ebuilderMarkDao.getAppRunCusMarkSetList(objId, user.getTenantKey());

        return dataList;
    }

    /**
     * Looked up the same way as getMarkDefService, per call and for the current user.
     */
    private MarkFieldService getMarkFieldService() {
        return (MarkFieldService) ServiceUtil.getService(MarkFieldServiceImpl.class, OrgUtil.getCurrentUser());
    }
    /**
     * Points the current log context at the request's objId; string concatenation turns a null
     * objId into "null". Without an id an empty record is returned. A lookup exception is logged
     * and also replaced by an empty record, so the caller sees no error.
     */
    public EbuilderMarkSet getMarketSetting(EbuilderMarkSet ebuilderMarkSet) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Long id = ebuilderMarkSet.getObjId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(id + "");
            loggerContext.setTargetName("222479");
        }

        if (Util.isEmpty(ebuilderMarkSet.getId())) {
            return new EbuilderMarkSet();
        }

        EbuilderMarkSet ebMarkSet = null;
        try {
            ebMarkSet = ebuilderMarkDao.getEbuilderMarkSetById(ebuilderMarkSet.getId(), user.getTenantKey());
        } catch (Exception e) {
            logger.error("getMarketSetting>>>", e);
            ebMarkSet = new EbuilderMarkSet();
        }
        return ebMarkSet;
    }

    /**
     * Builds a new LoggerContext instead of using the current one, so these entries stand apart
     * from the annotation's. Setters before the try are not guarded; a null sourceType throws at
     * the FRONT check. updateOrder calls this without a catch of its own.
     */
    private void writeMarkSetLog(String sourceType, String operateType, String operateTypeName, Long configId, String targetId, String targetName,
                                 Object oldValue,Object newValue,String groupId) {
        LoggerContext<ThirdPartyLog> loggerContext = new LoggerContext<>();
        logger.info("loggerContext==>{}", loggerContext);
        if (Util.isNotEmpty(loggerContext)) {
            if(sourceType.equalsIgnoreCase(MarkSourceType.FRONT.getValue())){
                loggerContext.setGroupId("MarkSet_tpa");
            }
            if(Util.isNotEmpty(configId)){
                loggerContext.setCustomInfo(new ThirdPartyLog(configId));
            }
            loggerContext.setModuleName("form");
            loggerContext.setOperateType(operateType);
            loggerContext.setOperateTypeName(operateTypeName);
            loggerContext.setFunctionName("markSet");
            loggerContext.setTargetId(targetId);
            loggerContext.setTargetName(targetName);
            ((LoggerContext) loggerContext).setOldValues(oldValue);
            ((LoggerContext) loggerContext).setNewValues(newValue);
            // The groupId argument is assigned here, after the FRONT check above, so the value
            // passed in is the one handed to the template. Write failures are logged and not
            // rethrown.
            try {
                loggerContext.setGroupId(groupId);
                loggerContext.setGroupNameLabel("219609");
                ebuilderLoggerTemplate.write(loggerContext);
            } catch (Exception e) {
                logger.error("writeMarkSetLog>>>>>error:", e);
            }
        }
    }
}
