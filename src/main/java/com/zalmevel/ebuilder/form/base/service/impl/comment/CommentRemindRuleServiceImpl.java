/*
 * Stores and reads the per-object rules that decide who is notified for each comment message
 * event, and turns those rules into display names. A save first syncs the matching remind entry in
 * the object's comment configuration. It then deletes the stored rules for that event that the
 * request no longer lists, and inserts the rules that have no id under generated ids. Reads go
 * through listByObjId, which keeps every event's rules for one objId in a single shared cache
 * entry that each save clears. getEventConfig filters that list by event, or returns a default
 * comment rule when the event was never initialized, and getEventConfig4Show builds on it to fill
 * in names from HR, field, role and org lookups.
 */
package com.zalmevel.ebuilder.form.base.service.impl.comment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.cache.HrmChannelComInfo;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.hrm.cache.HrmGradeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.hrm.domain.orgrelation.HrmOrgRelationCodition;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.service.comment.CommentRemindRuleService;
import com.zalmevel.ebuilder.form.base.service.comment.EbuilderCommentConfigService;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleDTO;
import com.zalmevel.ebuilder.form.comment.entity.dto.CommentRemindRuleTranDTO;
import com.zalmevel.ebuilder.form.comment.entity.request.CommentConfigRequest;
import com.zalmevel.ebuilder.form.comment.util.EBCommentMessageEvent;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.remind.EbuilderRemindTypeEnum;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.comment.CommentRemindRuleDao;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentConfigPO;
import com.zalmevel.ebuilder.form.core.dao.comment.po.CommentRemindRulePO;
import com.zalmevel.ebuilder.form.entity.comment.CommentConfigDTO;
import com.zalmevel.ebuilder.form.entity.comment.CommentRemindDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

/**
 * Rule rows are persisted through the inherited helpers saveBatch, list, remove, initQueryWrapper
 * and initUpdateWrapper; the query, update and remove helpers are passed the caller's tenant key.
 */
@Service
public class CommentRemindRuleServiceImpl extends EbBaseServiceImpl<CommentRemindRuleDao, CommentRemindRulePO> implements CommentRemindRuleService {

    private static final Logger log = LoggerFactory.getLogger(CommentRemindRuleServiceImpl.class);
    /**
     * Holds the rule list per objId under the commentRemind key; writers delete that key so that
     * later reads reload from the database.
     */
    @Autowired
    private EbCache ebCache;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;

    /**
     * Cache of HR records (employees, departments, channels, positions, grades) used here only to
     * resolve display names in getShowName.
     */
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private AuthorityCacheService authorityCacheService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    /**
     * Owns the object's comment configuration, whose remind entries carry initRemindType and
     * containShare for each event.
     */
    @Autowired
    EbuilderCommentConfigService ebuilderCommentConfigService;
    /**
     * Supplies the virtual-organization dimension list and turns a rule's orgVirtualType into its
     * display text.
     */
    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    /**
     * Replaces the rules of one message event for one object with the request's list. Example:
     * with stored ids 5, 6 and 7 for the event, a request holding rules with ids 5 and 7 plus one
     * rule without an id deletes row 6, leaves 5 and 7 as stored, and inserts the new rule under a
     * generated id. An unknown event number raises a RuntimeException, and a null objId fails the
     * assertion.
     */
    @Override
    public List<CommentRemindRuleDTO> saveOrUpdateRemindRule(CommentRemindRuleTranDTO request, SimpleEmployee user) {
        Long objId = request.getObjId();
        // Clears the cached rule list before the changes; the key is cleared again after the
        // insert so the next listByObjId reloads from the database.
        ebCache.del(CacheKeyPrefixEnum.commentRemind.getKey(objId));
        Assert.notNull(objId, "objId is null");
        Integer messageEventNumber = request.getMessageEvent();
        // Syncs the configuration's remind entry for this event first: the entry is marked
        // initialized, and its containShare follows whether the request has any rules.
        resetCommentReminds(user, request);
        List<CommentRemindRuleDTO> remindRules = request.getRemindRules();
        EBCommentMessageEvent messageEvent = EBCommentMessageEvent.find(messageEventNumber);
        if (messageEvent == null) {
            throw new RuntimeException("messageEvent error:" + messageEventNumber);
        }
        // 将数据分类 有id的一类 没有id的一类
        Map<Boolean, List<CommentRemindRuleDTO>> changeOrNewConfigMap = remindRules.stream()
                .collect(Collectors.groupingBy(s -> s.getId() == null));

        // 保留有id数据
        List<CommentRemindRuleDTO> changeConfigDTOList = Optional.ofNullable(changeOrNewConfigMap.get(false)).orElse(Collections.emptyList());
        // 删除数据
        removeOldConfig(user, objId, changeConfigDTOList, messageEvent);

        // 新增无id数据
        List<CommentRemindRuleDTO> addConfigDTOList = Optional.ofNullable(changeOrNewConfigMap.get(true)).orElse(Collections.emptyList());
        // Rules were split by whether their id is null. The ids that are present went to
        // removeOldConfig as the keep list, and only the id-less rules become rows here. Each row
        // gets a generated id, the request's objId, the user's tenant key and the event number. A
        // group that does not occur became an empty list, so a request with no rules inserts
        // nothing and removes every rule of the event.
        List<CommentRemindRulePO> addConfigPO = addConfigDTOList.stream().map(s -> {
            CommentRemindRulePO commentRemindRulePO = s.convertToPO();
            commentRemindRulePO.setId(IdGenerator.generate());
            commentRemindRulePO.setObjId(objId);
            commentRemindRulePO.setTenantKey(user.getTenantKey());
            commentRemindRulePO.setMessageEvent(messageEventNumber);
            return commentRemindRulePO;
        }).collect(Collectors.toList());
        // Inserts all new rows in one batch; with an empty list nothing is written.
        saveBatch(addConfigPO);
        ebCache.del(CacheKeyPrefixEnum.commentRemind.getKey(objId));
        // Returns the request's list as received rather than re-reading the stored rows.
        return remindRules;
    }

    /**
     * Keeps the comment configuration in step with the rules: containShare is 1 when the request
     * has at least one rule and 0 otherwise. When the object has no configuration yet (null
     * commentConfigId), a default one is built from initCommentReminds. Its first entry for this
     * event is marked, and the whole configuration is saved through saveOrUpdateCommentSetting.
     */
    private void resetCommentReminds(SimpleEmployee user, CommentRemindRuleTranDTO dto) {
        Long objId = dto.getObjId();
        Integer messageEventNumber = dto.getMessageEvent();
        // 有提醒规则时视为包含分享
        Integer containShare = Util.isNotEmpty(dto.getRemindRules()) ? 1 : 0;
        CommentConfigDTO commentConfigDTO = ebuilderCommentConfigService.getCommentSettingDTO(objId,user);
        if (commentConfigDTO.getCommentConfigId() == null) {
            CommentConfigRequest commentConfigRequest = new CommentConfigRequest();
            commentConfigRequest.setObjId(objId);
            List<CommentRemindDTO> commentRemindDTOS = ebuilderCommentConfigService.initCommentReminds();
            for (CommentRemindDTO commentRemind : commentRemindDTOS) {
                if (Objects.equals(commentRemind.getRemindEvent(), messageEventNumber)) {
                    commentRemind.setInitRemindType(1);
                    commentRemind.setContainShare(containShare);
                    break;
                }
            }
            // Serializes the DTO list to a JSON string and parses it back to get the JSONArray
            // that the request holds.
            commentConfigRequest.setCommentReminds(JSONArray.parseArray(JSONArray.toJSONString(commentRemindDTOS)));
            ebuilderCommentConfigService.saveOrUpdateCommentSetting(commentConfigRequest,user);
            return;
        }
        // For an existing configuration, only the first entry matching the event is inspected. A
        // write happens only when that entry's initRemindType was empty or its containShare
        // differs. Example: an entry with initRemindType 1 and containShare 0, plus a request with
        // two rules, sets containShare to 1 and triggers one update.
        List<CommentRemindDTO> commentReminds = commentConfigDTO.getCommentReminds();
        boolean needUpdate = false;
        for (CommentRemindDTO commentRemind : commentReminds) {
            if (!Objects.equals(commentRemind.getRemindEvent(), messageEventNumber)) {
                continue;
            }
            if (Util.isEmpty(commentRemind.getInitRemindType())) {
                commentRemind.setInitRemindType(1);
                needUpdate = true;
            }
            if (! Objects.equals(commentRemind.getContainShare(),containShare)) {
                commentRemind.setContainShare(containShare);
                needUpdate = true;
            }
            break;
        }
        if (needUpdate) {
            // Writes the whole remind list back as a JSON string into the configuration row
            // matching objId, changing only that column.
            UpdateWrapper<CommentConfigPO> commentRemindRulePOUpdateWrapper = new UpdateWrapper<>();
            LambdaUpdateWrapper<CommentConfigPO> updateWrapper = commentRemindRulePOUpdateWrapper.lambda();
            updateWrapper.eq(CommentConfigPO::getObjId,objId);
            updateWrapper.set(CommentConfigPO::getCommentReminds,JSONObject.toJSONString(commentReminds));
            ebuilderCommentConfigService.update(updateWrapper);
        }
    }

    /**
     * Returns the stored rules of one event, or a default. An unknown event number yields an empty
     * DTO with neither objId nor rules set. When the event's remind entry has no initRemindType
     * and the event is neither FEEDBACK nor EDIT_FEEDBACK, a single default rule of type comment
     * is returned without reading storage.
     */
    @Override
    public CommentRemindRuleTranDTO getEventConfig(Long objId, Integer messageEvent, SimpleEmployee user) {
        CommentRemindRuleTranDTO dto = new CommentRemindRuleTranDTO();

        // 若当前事件不存在，返回空配置
        EBCommentMessageEvent ebCommentMessageEvent = EBCommentMessageEvent.find(messageEvent);
        if (ebCommentMessageEvent == null) {
            return dto;
        }
        // 获取当前事件的提醒类型
        CommentConfigDTO commentConfigDTO = ebuilderCommentConfigService.getCommentSettingDTO(objId,user);
        // Takes initRemindType from the first remind entry whose remindEvent equals the event; a
        // missing reminds list or no matching entry gives null.
        Integer initRemindType =
                Optional.ofNullable(commentConfigDTO.getCommentReminds())
                        .orElse(Collections.emptyList())
                        .stream()
                        .filter(e -> Objects.equals(e.getRemindEvent(),messageEvent))
                        .findFirst()
                        .map(CommentRemindDTO::getInitRemindType)
                        .orElse(null);

        // 初始化配置，返回默认评论对象  回复事件用的是回复对象  at事件用的是@对象
        if (initRemindType == null
                && !Objects.equals(messageEvent, EBCommentMessageEvent.FEEDBACK.getCode())
                && !Objects.equals(messageEvent, EBCommentMessageEvent.EDIT_FEEDBACK.getCode())) {
            CommentRemindRuleDTO commentRemindRuleDTO = new CommentRemindRuleDTO();
            commentRemindRuleDTO.setSelectedType(EbuilderRemindTypeEnum.comment);
            commentRemindRuleDTO.setMessageEvent(messageEvent);
            // The default rule gets a name only for REPLY and for AT or EDIT_AT; for other events
            // its name stays unset.
            if (Objects.equals(EBCommentMessageEvent.REPLY.getCode(), messageEvent)) {
                commentRemindRuleDTO.setName(SystemEnv.getHtmlLabelName(284145L, "回复评论对象"));
            } else if (Objects.equals(EBCommentMessageEvent.AT.getCode(), messageEvent) ||
                    Objects.equals(EBCommentMessageEvent.EDIT_AT.getCode(), messageEvent)) {
                commentRemindRuleDTO.setName(SystemEnv.getHtmlLabelName(284146L, "@对象"));
            }
            // The default DTO carries only remindRules; objId and messageEvent stay unset.
            dto.setRemindRules(Collections.singletonList(commentRemindRuleDTO));
            return dto;
        }

        // 获取当前事件的提醒规则
        List<CommentRemindRulePO> commentRemindRulePOList = listByObjId(objId, user);
        List<CommentRemindRuleDTO> ruleDTOList = commentRemindRulePOList.stream()
                .filter(s -> Objects.equals(s.getMessageEvent(), messageEvent))
                .map(CommentRemindRuleDTO::buildFromPO).collect(Collectors.toList());
        dto.setObjId(objId);
        dto.setMessageEvent(ebCommentMessageEvent.getCode());
        dto.setRemindRules(ruleDTOList);
        return dto;
    }

    /**
     * Gives the same result as getEventConfig, with each rule's name and orgVirtualTypeSpan filled
     * in for display. Names come from getShowName and overwrite any name already set, including
     * the default rule's name.
     */
    @Override
    public CommentRemindRuleTranDTO getEventConfig4Show(Long objId, Integer messageEvent, SimpleEmployee user) {
        // When no virtual dimensions come back, a one-entry list with id "1" is built so that
        // getVirtualTypeName still has a list to match against.
        List<Map<String, String>> virtualInfos = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), Boolean.FALSE);
        if(Util.isEmpty(virtualInfos)){
            virtualInfos = new ArrayList<>();
            virtualInfos.add(MapUtil.constructStrMap("id","1","content",SystemEnv.getHtmlLabelName(52416l,"行政组织")));
        }
        CommentRemindRuleTranDTO eventConfig = getEventConfig(objId, messageEvent, user);
        for (CommentRemindRuleDTO ruleBean : eventConfig.getRemindRules()) {

            // Converts ruleDetail to a Long, with -1 as the default value passed to the
            // conversion.
            Long ruleDetail = Util.getLongValue(ruleBean.getRuleDetail(), -1L);
            EbuilderRemindTypeEnum selectedType = ruleBean.getSelectedType();
            String tenantKey = user.getTenantKey();
            String showName = getShowName(ruleDetail, selectedType, tenantKey,messageEvent);
            ruleBean.setName(showName);
            String orgVirtualTypeSpan = ebuilderVirtualDimensionsUtils.getVirtualTypeName(ruleBean.getOrgVirtualType(), tenantKey, virtualInfos);
            ruleBean.setOrgVirtualTypeSpan(orgVirtualTypeSpan);
        }
        return eventConfig;
    }

    /**
     * Resolves a rule's target id to a name according to the rule's type. Types without a case,
     * and lookups that return nothing, give an empty string. Example: a dept rule with ruleDetail
     * 42 returns the cached department 42's name, or "" when the cache returns nothing.
     */
    private String getShowName(Long ruleDetail, EbuilderRemindTypeEnum selectedType, String tenantKey,int messageEvent) {
        String showName = "";
        switch (selectedType) {
            // Internal and external users are both looked up in the employee cache.
            case user:
            case external:
                HrmEmployeeComInfo employeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, ruleDetail);
                if (Objects.nonNull(employeeComInfo)) {
                    showName = employeeComInfo.getUsername();
                }
                break;
            case dept:
                HrmDepartmentComInfo departmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, ruleDetail);
                if (Objects.nonNull(departmentComInfo)) {
                    showName = departmentComInfo.getName();
                }
                break;
            case group:
                HrmChannelComInfo channelComInfo = comInfoCache.getCacheById(HrmChannelComInfo.class, ruleDetail);
                if (Objects.nonNull(channelComInfo)) {
                    showName = channelComInfo.getName();
                }
                break;
            case formField:

                // In formField rules, the values 2 and 6 name built-in person fields rather than
                // field ids. Any other value is read as a field id, and that field's configured
                // show name is used.
                if ("2".equals(Util.null2String(ruleDetail))) {
                    //创建者
                    showName = SystemEnv.getHtmlLabelName(189982L, "创建者");
                } else if ("6".equals(Util.null2String(ruleDetail))) {
                    //最后更新人
                    showName = SystemEnv.getHtmlLabelName(190246L, "最后更新人");
                } else {
                    Field fieldById = fieldPublicDao.getFieldById(ruleDetail, tenantKey);
                    showName = fieldById.getShowName();
                }
                break;
            case post:
                HrmPositionComInfo hrmPositionComInfo = comInfoCache.getCacheById(HrmPositionComInfo.class, ruleDetail);
                if (Objects.nonNull(hrmPositionComInfo)) {
                    showName = hrmPositionComInfo.getName();
                }
                break;
            // Part-time positions resolve through the same position cache as post.
            case partTime:
                // 那么查询兼职
                HrmPositionComInfo hrmPositionComInfo1 = comInfoCache.getCacheById(HrmPositionComInfo.class, ruleDetail);
                showName = Objects.isNull(hrmPositionComInfo1) ? "" : hrmPositionComInfo1.getName();
                break;
            case grade:
                HrmGradeComInfo hrmGradeComInfo = comInfoCache.getCacheById(HrmGradeComInfo.class, ruleDetail);
                showName = Objects.isNull(hrmGradeComInfo) ? "" : hrmGradeComInfo.getName();
                break;
            case role:
                AuthRole role = authorityCacheService.getRoleCache(tenantKey, ruleDetail);
                showName = Objects.isNull(role) ? "" : role.getRoleName();
                break;
            // Companies are resolved by querying the org-relation service with this single id and
            // the tenant key; the first result's name is used.
            case company:
                HrmOrgRelationCodition companyObj = new HrmOrgRelationCodition();
                companyObj.setIds(Collections.singletonList(ruleDetail));
                companyObj.setTenantKey(tenantKey);
                List<HrmDepartmentComInfo> companyObjs = hrmCommonDepartmentService.findOrgRelationByCondtion(companyObj);
                if (Util.isNotEmpty(companyObjs)) {
                    showName = companyObjs.get(0).getName();
                }
                break;
            // Matches the default naming in getEventConfig: the name depends on the event, and
            // other events give an empty string.
            case comment:
                if (Objects.equals(EBCommentMessageEvent.REPLY.getCode(), messageEvent)) {
                    showName = SystemEnv.getHtmlLabelName(284145L, "回复评论对象");
                } else if (Objects.equals(EBCommentMessageEvent.AT.getCode(), messageEvent) ||
                        Objects.equals(EBCommentMessageEvent.EDIT_AT.getCode(), messageEvent)) {
                    showName = SystemEnv.getHtmlLabelName(284146L, "@对象");
                }
                break;
            default: {
                break;
            }
        }
        return showName;
    }

    /**
     * Returns every rule of the object across all events. On a cache miss it queries by tenant and
     * objId and caches the result, with 1800 as the expiry argument. Because an empty list counts
     * as a miss, objects without rules reach the database on every call.
     */
    @Override
    public List<CommentRemindRulePO> listByObjId(Long objId, SimpleEmployee user) {
        List<CommentRemindRulePO> commentRemindRulePOList = (List<CommentRemindRulePO>) ebCache.get(CacheKeyPrefixEnum.commentRemind.getKey(objId));
        if (Util.isEmpty(commentRemindRulePOList)) {
            LambdaQueryWrapper<CommentRemindRulePO> queryWrapper = initQueryWrapper(user.getTenantKey()).lambda();
            queryWrapper.eq(CommentRemindRulePO::getObjId, objId);
            commentRemindRulePOList = list(queryWrapper);
            ebCache.set(CacheKeyPrefixEnum.commentRemind.getKey(objId), commentRemindRulePOList, 1800);
        }
        return commentRemindRulePOList;
    }

    // 删除该事件下不在保留列表中的旧规则
    private boolean removeOldConfig(User user, Long objId, List<CommentRemindRuleDTO> changeConfigDTOList, EBCommentMessageEvent messageEvent) {
        // Deletes this event's rules for the object whose ids are not in the keep list. With an
        // empty keep list the notIn condition is skipped, so all of the event's rules are deleted.
        // Example: keep list [5, 7] deletes id 6 but not 5 or 7, and rules of other events are not
        // touched. Returns the inherited remove's result, which saveOrUpdateRemindRule does not
        // use.
        List<Long> changeList = changeConfigDTOList.stream().map(CommentRemindRuleDTO::getId)
                .collect(Collectors.toList());
        UpdateWrapper<CommentRemindRulePO> removeWhereWrapper = initUpdateWrapper(user.getTenantKey());
        removeWhereWrapper.eq("message_event", messageEvent.getCode());
        removeWhereWrapper.eq("obj_id", objId);
        if (Util.isNotEmpty(changeList)) {
            removeWhereWrapper.notIn("id", changeList);
        }
        return remove(removeWhereWrapper,user.getTenantKey());
    }

}
