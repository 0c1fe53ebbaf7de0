/*
 * Manages message triggers for an app: paged lists, loading one trigger with its recipient rules,
 * saving, copying, deleting and toggling triggers, and the per-trigger tpa configuration.
 * saveTrigger writes the base record through TriggerBaseService, then deletes and re-adds the
 * trigger's rules, then calls createRule if a channel config is given. createRule marks the base
 * record with isdelete "2" and sends the config to the remote message service.
 * extractCommonTriggerData is the read path. It joins agentid and corp id into one
 * "agentid_corpid" value, which saveTrigger splits again. Rule types are stored as numeric codes:
 * saveTriggerRules maps the selectedType strings to them, and getTriggerRuleList maps them back
 * and adds display names.
 */
package com.zalmevel.ebuilder.form.message.service.impl;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.common.hrm.cache.HrmGradeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.client.entity.message.Messagegroup;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.message.MessageTpaConfig;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerRule;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.message.dao.MessageFormDataDao;
import com.zalmevel.ebuilder.form.message.dao.MessagegroupDao;
import com.zalmevel.ebuilder.form.message.dao.TriggerBaseDao;
import com.zalmevel.ebuilder.form.message.dao.TriggerRuleDao;
import com.zalmevel.ebuilder.form.message.entity.TriggerBaseMul;
import com.zalmevel.ebuilder.form.message.service.MessageSetService;
import com.zalmevel.ebuilder.form.message.service.MessageTpaConfigService;
import com.zalmevel.ebuilder.form.message.service.TriggerBaseService;
import com.zalmevel.ebuilder.form.message.service.TriggerRuleService;
import com.zalmevel.ebuilder.form.rpc.EbuilderMessageForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteEbMenuRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service that implements both the message-set and multilingual-set contracts, so callers
 * reach it through a proxy. Its collaborators are the autowired DAOs, services and RPC clients
 * below.
 */
@Service
@AopClass
public class MessageSetServiceImpl implements MessageSetService, MultilangSetService {
    private static final Log logger = LogFactory.getLog(MessageSetServiceImpl.class);

    @Autowired
    private MessageFormDataDao messageFormDataDao;
    @Autowired
    private TriggerBaseDao triggerBaseDao;
    @Autowired
    private TriggerRuleDao triggerRuleDao;
    @Autowired
    private TriggerBaseService triggerBaseService;
    @Autowired
    private TriggerRuleService triggerRuleService;
    /**
     * Remote message service: it supplies the agent list and receives the channel configs sent by
     * createRule.
     */
    @Autowired
    private EbuilderMessageForFormRPCService ebuilderMessageForFormRPCService;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private AuthorityCacheService authorityCacheService;
    @Autowired
    private MessagegroupDao messageDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;
    @Autowired
    private MessageTpaConfigService messageTpaConfigService;
    /**
     * Remote menu service, used by saveSelectedTpaTrigger to sync which triggers are linked to a
     * menu.
     */
    @Autowired
    private RemoteEbMenuRPCService remoteEbMenuService;
    /**
     * Removes privacy-protected fields from the form field list before getFormField offers them as
     * options.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Returns one page of triggers under "data" and the total under "count". The count and the
     * list go through the same filters (app, search text, tenant, tpaConfigValue, tpaSelect), so
     * the total matches the query behind the page. The rows are enriched by getFormatTriggerList.
     */
    @Override
    public Map<String, Object> getTriggerList(User user, String appId, int pageSize, int pageIndex, String searchValue, boolean tpaConfig, Integer tpaConfigValue, Integer tpaSelect) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> result = new HashMap<>();
        Long count = triggerBaseDao.getTriggerCount(appId, searchValue, tenantKey, tpaConfigValue, tpaSelect);
        // pageIndex is 1-based and end is a row count, not an end index. For example, pageSize 20
        // and pageIndex 3 give start 40 and end 20, which is rows 41 to 60.
        int start = pageSize * (pageIndex - 1);
        int end = pageSize;
        List<CaseInsensitiveMap<String, Object>> list = triggerBaseDao.getTriggerList(appId, searchValue, start, end, tenantKey, tpaConfigValue, tpaSelect);
        List<Map<String, Object>> triggerList = getFormatTriggerList(list, user, tpaConfig);

        // Only the first message group of the app is checked, and groupId is set only when its
        // isMsg is "0". When the app has no group at all, the fixed value 110 is used instead.
        // When a group exists but isMsg is not "0", the result has no groupId key.
        List<Messagegroup> messagegroups = messageDao.selectByAppId(Util.getLongValue(appId), tenantKey);
        if (CollectionUtils.isNotEmpty(messagegroups)) {
            Messagegroup messagegroup = messagegroups.get(0);
            if (messagegroup != null && "0".equals(Util.null2String(messagegroup.getIsMsg()))) {
                result.put("groupId", messagegroup.getGroupId());
            }
        } else {
            result.put("groupId", 110);
        }
        result.put("data", triggerList);
        result.put("count", count);
        return result;
    }

    /**
     * Builds the edit view of a trigger. If the trigger does not exist, extractCommonTriggerData
     * returns a blank TriggerBase, so the copy is blank as well. The name becomes a multilingual
     * map when its label id is internationalized; otherwise it stays the plain stored string.
     */
    @Override
    public TriggerBaseMul getTriggerData(User user, String triggerId) {
        TriggerBase triggerBase = extractCommonTriggerData(user, triggerId);
        TriggerBaseMul triggerBaseMul = new TriggerBaseMul();
        BeanUtils.copyProperties(triggerBase, triggerBaseMul);
        Long triggernameLabelId = triggerBase.getTriggernameLabelId();
        if (mutilangSetHelper.hasBeenInternationalized(triggernameLabelId)) {
            SimpleEmployee employee = new SimpleEmployee(user.getEmployeeId());
            employee.setTenantKey(user.getTenantKey());
            Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(triggerBase.getTriggername(), triggernameLabelId, employee);
            triggerBaseMul.setTriggername(nameMap);
        } else {
            triggerBaseMul.setTriggername(triggerBase.getTriggername());
        }
		return triggerBaseMul;
    }

    /**
     * Creates a trigger when triggerId is empty and updates it otherwise. It then replaces all
     * rules and, if a config is present, pushes the channel config. Any exception rolls back the
     * transaction, but createRule catches its own errors, so a failure inside it does not trigger
     * a rollback.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> saveTrigger(User user, JSONObject param, boolean tpaConfig) {
        Map<String, Object> result = new HashMap<>();
        TriggerBase record = new TriggerBase();
        String currentDate = DateUtils.getCurrentDateString();
        String id = Util.null2String(param.get("businessId"));
        String triggername = Util.null2String(param.get("triggername"));
        Map<String, Object> nameMap = new HashMap<>();
        // triggername can arrive as a plain string or as a multilingual map. With a map, the
        // stored name is its nameAlias and the label id comes from nameAliasLabelId; the map is
        // passed to syncMultilangsetValue before the record is built.
        if (param.get("triggername") instanceof Map) {
            nameMap = (Map<String, Object>) param.get("triggername");
            triggername = Util.null2String(nameMap.get("nameAlias"));
            record.setTriggernameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }
        String triggertype = Util.null2String(param.get("triggertype"));
        String isEteamsMsg = Util.null2String(param.get("isEteamsMsg"));
        String triggerText = Util.null2String(param.get("triggerText"));
        String linkUrl = Util.null2String(param.get("linkUrl"));
        String isUsed = Util.null2String(param.get("isUsed"));
        String agentid = "";
        String cp_corp_id = "";
        String agentid_cp_corp_id = Util.null2String(param.get("agentid"));

        // Splits the combined value built by getAgentList and extractCommonTriggerData. For
        // example, "1000002_corpA" gives agentid "1000002" and cp_corp_id "corpA". A value without
        // "_" leaves both empty. For "a_b_c", only "a" and "b" are kept.
        if (StringUtils.isNotEmpty(agentid_cp_corp_id) && agentid_cp_corp_id.contains("_")) {
            String[] str = agentid_cp_corp_id.split("_");
            if (str.length > 0) {
                agentid = str[0];
                cp_corp_id = str.length > 1 ? str[1] : "";
            }

        }
        String mobilelinkurl = Util.null2String(param.get("mobilelinkurl"));

        String title = Util.null2String(param.get("title"));
        String appid = Util.null2String(param.get("appid"));
        String formid = Util.null2String(param.get("formid"));
        // businessId is only the id that addTriggerBase receives. Both branches below overwrite
        // the id with the generated or the given trigger id.
        record.setId(id);
        record.setFormid(formid);
        record.setTriggername(triggername);
        record.setTriggertype(triggertype);
        record.setIsEteamsMsg(isEteamsMsg);
        record.setTriggerText(triggerText);
        record.setCreateDate(currentDate);
        record.setLinkUrl(linkUrl);
        record.setAppid(appid);
        record.setTitle(title);
        record.setAgentid(agentid);
        record.setCpCorpId(cp_corp_id);
        record.setMobilelinkurl(mobilelinkurl);
        record.setIsUsed(isUsed);
        // The boolean flag is stored as 1 or 0 on the record.
        record.setTpaConfig(tpaConfig? 1 : 0);

        TriggerBaseMul recordMul = new TriggerBaseMul();
        BeanUtils.copyProperties(record, recordMul);
        // The response copy carries the multilingual map when one was sent, so the client gets
        // back the same shape it submitted.
        recordMul.setTriggername(Util.isNotEmpty(nameMap) ? nameMap : triggername);

        String triggerId = Util.null2String(param.get("triggerId"));
        if (StringUtils.isEmpty(triggerId)) {
            // The generated id is copied onto both the record and its response copy.
            // saveTriggerRules and createRule below read record.getId(), so they always work on
            // the final id.
            String newId = triggerBaseService.addTriggerBase(user, record, tpaConfig);
            record.setId(newId);
            recordMul.setId(newId);
            result.put("triggerBase", recordMul);
            result.put("message", SystemEnv.getHtmlLabelName(190450L, "\u521b\u5efa\u6210\u529f"));
        } else {
            record.setId(triggerId);
            triggerBaseService.updateTriggerBase(user, record, tpaConfig);
            result.put("triggerBase", recordMul);
            result.put("message", SystemEnv.getHtmlLabelName(190386L, "\u66f4\u65b0\u6210\u529f"));
        }

        // Rules are saved after the base record so that they are tied to the id that was just
        // created or confirmed.
        JSONArray rules = saveTriggerRules(user, record.getId(), appid, param, tpaConfig);
        result.put("rules", rules);

        // An empty config skips createRule, which leaves isdelete unchanged and makes no remote
        // call.
        String config = Util.null2String(param.get("config"));
        if (StringUtils.isNotEmpty(config)) {
            createRule(Util.null2String(record.getId()), config);
        }
        return result;
    }

    /**
     * Switches a trigger on or off and records the change in the operation log (Elog). The log
     * target is the trigger's app id and name. When status is "0", the operation name is replaced
     * with the close label.
     */
    @Elog(module = "form", function = "message", operateType = "2", operateTypeName = "190167", infoMethod = "getTriggerData", groupid = "Trigger", groupName = "69850")
    @Override
    public Map<String, Object> changeStatus(User user, String triggerId, @ElogPrimaryKey String apid, String status) {
        TriggerBase triggerBase = triggerBaseDao.selectByPrimaryKey(triggerId, user.getTenantKey());
        ElogUtils.currentElogContext().setTargetId(triggerBase.getAppid());
        ElogUtils.currentElogContext().setTargetName(triggerBase.getTriggername());
        if ("0".equals(status)) {
            ElogUtils.currentElogContext().setOperateTypeName(SystemEnv.getHtmlLabelName(190168L, "关闭"));
        }

        // The two labels are the default texts for closed and open. They are used below as the
        // before and after values of the log entry.
        String oldValue = SystemEnv.getHtmlLabelName(190168L, "关闭");
        String newValue = SystemEnv.getHtmlLabelName(190167L, "开启");
        Map<String, Object> oldViewMap = new HashMap<>();
        Map<String, Object> newViewMap = new HashMap<>();
        // Status "0" means closing. For example, status "0" logs isUsed changing from the open
        // label to the closed label, and any other status logs the reverse.
        oldViewMap.put("isUsed", "0".equals(status) ? newValue : oldValue);
        newViewMap.put("isUsed", "0".equals(status) ? oldValue : newValue);

        ElogUtils.currentElogContext().setOldValues(oldViewMap);
        ElogUtils.currentElogContext().setNewValues(newViewMap);

        Map<String, Object> result = new HashMap<>();
        String tenantKey = user.getTenantKey();
        // A selective update writes only isUsed and updateTime, so all other columns of the
        // trigger stay as they are.
        TriggerBase record = new TriggerBase();
        record.setId(triggerId);
        record.setIsUsed(status);
        record.setTenantKey(tenantKey);
        record.setUpdateTime(new Date());
        triggerBaseDao.updateByPrimaryKeySelective(record);
        result.put("triggerBase", record);
        return result;
    }

    /**
     * Inserts or updates the tpa config that belongs to this trigger. In both cases, opened is the
     * status parsed as an int and belongId is the trigger id.
     */
    @Override
    public MessageTpaConfig changeTpaStatus(User user, String triggerId, String apid, String status) {
        MessageTpaConfig messageTpaConfig = messageTpaConfigService.getMessageTpaConfigInfo(user, triggerId);
        if (messageTpaConfig == null) {
            messageTpaConfig = new MessageTpaConfig();
            messageTpaConfig.setBelongId(triggerId);
            messageTpaConfig.setOpened(Util.getIntValue(status));
            messageTpaConfigService.addMessageTpaConfig(user, apid, messageTpaConfig);
        } else {
            messageTpaConfig.setOpened(Util.getIntValue(status));
            messageTpaConfig.setBelongId(triggerId);
            messageTpaConfigService.updateMessageTpaConfig(user, apid, messageTpaConfig);
        }
        return messageTpaConfig;
    }

    @Override
    public Map<String, Object> deleteTrigger(User user, String triggerId, String apid, boolean tpaConfig) {
        Map<String, Object> result = new HashMap<>();
        triggerBaseService.deleteTriggerBaseRecord(user, triggerId, apid, tpaConfig);
        if (tpaConfig) {
            messageTpaConfigService.deleteMessageTpaConfig(user, triggerId);
        }
        return result;
    }

    /**
     * Builds value/label options from the fields of a form object. A blank objId returns an empty
     * list without a query. A non-numeric objId makes Long.parseLong throw NumberFormatException.
     */
    @Override
    public Map<String, Object> getFormField(User user, String objId) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> valueLable = new ArrayList<>();
        if (StringUtils.isEmpty(objId)) {
            result.put("fieldItems", valueLable);
            return result;
        }
        List<CaseInsensitiveMap<String, Object>> dataList = messageFormDataDao.getFormFieldByObjId(Long.parseLong(objId), tenantKey);
        // Each row's fieldid is read as a Long, with null as fallback, so that the encrypt helper
        // can decide which rows are privacy fields to drop.
        dataList = encryptHelper.filterPrivacyFields(dataList, user, item -> Util.getLongValue(Util.null2String(item.get("fieldid")), null));
        if (CollectionUtils.isNotEmpty(dataList)) {
            for (Map<String, Object> obj : dataList) {
                //过滤掉多语言字段
                if (Util.equals(obj.get("componentKey"), ComponentType.MultiLanguage.name())) {
                    continue;
                }
                Map<String, Object> data = new HashMap<>();
                String fieldName = Util.null2String(obj.get("fieldName"));
                data.put("value", fieldName);
                data.put("label", Util.null2String(obj.get("fieldShowName")));
                valueLable.add(data);
            }
            // The synthetic field_title option is added whenever rows remain after privacy
            // filtering, even if every remaining row was a skipped multilingual field.
            Map<String, Object> data = new HashMap<>();
            data.put("value", "field_title");
            data.put("label", SystemEnv.getHtmlLabelName(189990L, "标题"));
            valueLable.add(data);
        }
        result.put("fieldItems", valueLable);
        return result;
    }

    /**
     * Lists the agents offered by the remote message service as value/label options. An exception
     * from the RPC is logged and treated like a missing result, so the method returns an empty
     * agentList instead of failing.
     */
    @Override
    public Map<String, Object> getAgentList(User user) throws Exception {
        String tenantKey = user.getTenantKey();
        Map<String, Object> result = new HashMap<>();
        List<Map<String, Object>> agentList = new ArrayList<>();

        WeaResult<Map<String, Object>> weaResult = null;
        try {
            weaResult = ebuilderMessageForFormRPCService.getAgentList(tenantKey, "12");
        } catch (Exception e) {
            logger.error("getAgentList==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e));
        }

        Map<String, Object> resultData = Objects.isNull(weaResult) ? new HashMap<>() : weaResult.getData();
        // A null result gets code -1, so only a response with code 200 and non-null data fills the
        // list.
        int code = Objects.isNull(weaResult) ? -1 : weaResult.getCode();
        if (200 == code && resultData != null) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) resultData.get("agentlist");
            if (CollectionUtils.isNotEmpty(dataList)) {
                for (Map<String, Object> temp : dataList) {
                    String agentId = Util.null2String(temp.get("agentId"));
                    String corpKey = Util.null2String(temp.get("corpKey"));
                    String agentName = Util.null2String(temp.get("agentName"));
                    Map<String, Object> map = new HashMap<>();
                    // The value joins agentId and corpKey with "_". saveTrigger splits it back
                    // into agentid and cp_corp_id.
                    map.put("value", agentId + "_" + corpKey);
                    map.put("label", agentName);
                    agentList.add(map);
                }
            }
        }
        result.put("agentList", agentList);
        return result;

    }

    /**
     * Pushes a fixed single-channel config to every trigger id returned by getOldTriggerBaseList.
     * Each id is handled in its own try, so one failure is logged and the loop moves on to the
     * next id.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void changeMessageCenter() {
        List<String> baseList = triggerBaseDao.getOldTriggerBaseList();
        String config = "[{\"channel\":1,\"config\":{\"aid\":110}}]";
        if (CollectionUtils.isNotEmpty(baseList)) {
            for (String id : baseList) {
                try {
                    createRule(id, config);
                } catch (Exception e) {
                    logger.error("changeMessageCenter", e);
                }
            }
        }
    }

    @Override
    public Map<String, Object> getTpaTriggerList(User user, String apid, int pageSize, int pageIndex, String searchVal) {
        String tenantKey = user.getTenantKey();
        Map<String, Object> result = new HashMap<>();
        Long count = triggerBaseDao.getTriggerCount(apid, searchVal, tenantKey, 0, null);
        int start = pageSize * (pageIndex - 1);
        int end = pageSize;
        List<CaseInsensitiveMap<String, Object>> triggerList = triggerBaseDao.getTriggerList(apid, searchVal, start, end, tenantKey, 0, null);
        if (CollectionUtils.isNotEmpty(triggerList)) {
			Map<Long, String> i18nTriggerName = getI18nTriggerName(triggerList, user);
			for (Map<String, Object> trigger : triggerList) {
                String id = Util.null2String(trigger.get("id"));
                Object tpaSelect = trigger.get("tpaSelect");
                Object tpaConfig = trigger.get("tpaConfig");
				Util.null2String(trigger.get("triggername"));
                trigger.put("id", id);
                // The row is a hutool CaseInsensitiveMap, so these lowercase keys replace the
                // tpaSelect and tpaConfig values read above, with null turned into 0.
                trigger.put("tpaselect", Objects.isNull(tpaSelect) ? 0 : tpaSelect);
                trigger.put("tpaconfig", Objects.isNull(tpaConfig) ? 0 : tpaConfig);
				// 多语言
				Long triggernameLabelId = Util.getLongValue(Util.null2String(trigger.get("triggernameLabelId")));
				if (mutilangSetHelper.hasBeenInternationalized(triggernameLabelId)) {
					trigger.put("triggername", Util.null2String(i18nTriggerName.get(triggernameLabelId)));
				}
            }
        }
        result.put("data", triggerList);
        result.put("count", count);
        return result;
    }

    /**
     * Applies the caller's tpa selection to each listed trigger and then syncs the menu links for
     * menuId. result maps every processed trigger id to true.
     */
    @Override
    public Map<String, Object> saveSelectedTpaTrigger(User user, String apid, JSONObject param) {
        Map<String, Object> result = new HashMap<>();

        Long menuId = param.getLong("menuId");
        List<Map<String, Object>> rules = (List<Map<String, Object>>) param.get("rules");
        if (CollectionUtils.isNotEmpty(rules)) {
            List<Long> saveTriggerIds = new ArrayList<>();
            List<Long> deleteTriggerIds = new ArrayList<>();
            for (Map<String, Object> rule : rules) {
                String id = Util.null2String(rule.get("id"));
                String triggername = Util.null2String(rule.get("triggername"));
                String allowSet = Util.null2String(rule.get("allowSet"));
                String isused = Util.null2String(rule.get("isused"));

                TriggerBase record = new TriggerBase();
                record.setId(id);
                record.setTriggername(triggername);
                record.setAppid(apid);
                record.setTenantKey(user.getTenantKey());
                record.setTpaSelect(Util.getIntValue(allowSet));
                // A tpa config is created only when none exists yet. An existing config keeps its
                // opened value, so isused matters only for new configs.
                MessageTpaConfig messageTpaConfig = messageTpaConfigService.getMessageTpaConfigInfo(user, id);
                if (messageTpaConfig == null) {
                    messageTpaConfig = new MessageTpaConfig();
                    messageTpaConfig.setBelongId(id);
                    messageTpaConfig.setOpened(Util.getIntValue(isused));
                    messageTpaConfigService.addMessageTpaConfig(user, apid, messageTpaConfig);
                }
                triggerBaseService.updateSelectedTpaTrigger(user, record);
                result.put(id, true);
                // allowSet "1" links the trigger to the menu and "0" unlinks it. Any other value
                // updates tpaSelect but changes no menu link.
                if ("0".equals(allowSet)) {
                    deleteTriggerIds.add(Util.getLongValue(id));
                } else if ("1".equals(allowSet)) {
                    saveTriggerIds.add(Util.getLongValue(id));
                }
            }
            // Both menu calls run once per request, after all rules are processed, and only when
            // the rules list is not empty.
            remoteEbMenuService.resetSaveBusinessMenuRelation(menuId, saveTriggerIds, MenuType.message.name(), user.getTenantKey(), user.getEmployeeId());
            remoteEbMenuService.batchDelBusinessMenuRelation(menuId, deleteTriggerIds, MenuType.message.name(), user.getTenantKey(), user.getEmployeeId());
        }
        return result;
    }

    @Override
    public Map<String, Object> getFrontTpaTriggerList(User user, String apid, int pageSize, int pageIndex, String searchVal) {
        // Runs two queries with the same page and search text. The main result holds triggers with
        // tpaConfigValue 0 and tpaSelect 1; frontData and frontCount come from tpaConfigValue 1
        // with no tpaSelect filter.
        Map<String, Object> result = getTriggerList(user, apid, pageSize, pageIndex, searchVal, true, 0, 1);
        Map<String, Object> frontResult = getTriggerList(user, apid, pageSize, pageIndex, searchVal, true, 1, null);
        if (frontResult != null) {
            List<Map<String, Object>> frontData = (List<Map<String, Object>>) frontResult.get("data");
            Long frontCount = Util.getLongValue(Util.null2String(frontResult.get("count")), 0L);
            result.put("frontData", frontData);
            result.put("frontCount", frontCount);
        }
        return result;
    }

    /**
     * Copies a trigger by turning its loaded view into a save request. The rules keep the
     * selectedType strings that getTriggerRuleList set, and agentid is still in joined form, so
     * saveTrigger reads both back the same way. The save always runs with tpaConfig true.
     */
    @Override
    public Map<String, Object> saveCopyTrigger(User user, JSONObject param) {
        String id = Util.null2String(param.get("id"));
        TriggerBase triggerBase = extractCommonTriggerData(user, id);
        JSONObject jsonObject = JSONObject.parseObject(JSONObject.toJSONString(triggerBase));
        jsonObject.put("triggername", param.get("triggername"));
        String config = Util.null2String(param.get("config"));
        // When no config is given, a fixed five-channel default is used, so the copy always goes
        // through createRule.
        if (StringUtils.isEmpty(config)) {
            config = "[{\"channel\":1,\"config\":{\"aid\":110}},{\"channel\":2,\"config\":{\"code\":\"\"}},{\"channel\":3,\"config\":{\"code\":\"\"}},{\"channel\":4,\"config\":{\"code\":\"\"}},{\"channel\":5,\"config\":{\"s\":1}}]";
        }
        jsonObject.put("config", config);
        MessageTpaConfig messageTpaConfig = messageTpaConfigService.getMessageTpaConfigInfo(user, id);
        // isUsed comes from the source trigger's tpa config when one exists; otherwise it comes
        // from the base record.
        if (messageTpaConfig != null) {
            jsonObject.put("isUsed", messageTpaConfig.getOpened());
        } else {
            jsonObject.put("isUsed", triggerBase.getIsUsed());
        }
        Map<String, Object> result = this.saveTrigger(user, jsonObject, true);
        return result;
    }

	private void handleMultilingSet(Map<String, Object> nameMap, TriggerBase triggerBase,Long employeeId, String tenantKey) {
		if (Util.isNotEmpty(triggerBase)) {
			mutilangSetUtil.saveEBFormMultilingual(
					Util.getLongValue(triggerBase.getId()), nameMap,
					"ebdf_trigger_base.triggername",
					employeeId, tenantKey);
			mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
		}
	}

    /**
     * Loads a trigger and prepares it for display. A missing row gives a blank TriggerBase with no
     * rules and no form name. Otherwise null tpa flags become 0, isdelete and isUsed are trimmed,
     * and the rules are resolved to display names.
     */
    private TriggerBase extractCommonTriggerData(User user, String triggerId) {
        String tenantKey = user.getTenantKey();
        TriggerBase triggerBase = triggerBaseDao.selectByPrimaryKey(triggerId, tenantKey);
        if (triggerBase == null) {
            return new TriggerBase();
        }
        String agentId = triggerBase.getAgentid();
        // agentid is joined with the corp id only when agentid is set. An empty corp id still
        // gives a trailing "_", for example "1000002_".
        if (StringUtils.isNotEmpty(agentId)) {
            String cpCorpId = triggerBase.getCpCorpId();
            triggerBase.setAgentid(agentId + "_" + cpCorpId);
        }
        Integer tpaSelect = triggerBase.getTpaSelect();
        Integer tpaConfig = triggerBase.getTpaConfig();
        triggerBase.setTpaConfig(Objects.isNull(tpaConfig) ? 0 : tpaConfig);
        triggerBase.setTpaSelect(Objects.isNull(tpaSelect) ? 0 : tpaSelect);
        String isDelete = Util.null2String(triggerBase.getIsdelete()).trim();
        triggerBase.setIsdelete(isDelete);
        triggerBase.setIsUsed(Util.null2String(triggerBase.getIsUsed()).trim());
        // hasPanel is true only for isdelete "2", the value createRule writes before it sends a
        // channel config.
        triggerBase.setHasPanel("2".equals(isDelete));

        // The form name is empty when formid does not resolve to an object for this tenant.
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(triggerBase.getFormid()), tenantKey);
        triggerBase.setFormName(obj != null ? Util.null2String(obj.getName()) : "");

        List<TriggerRule> rules = triggerRuleDao.selectByTriggerId(triggerId, tenantKey);
        rules = getTriggerRuleList(rules, tenantKey);
        triggerBase.setRules(rules);
        return triggerBase;
    }

    /**
     * Replaces all rules of a trigger. The existing rules are deleted first, so a missing or empty
     * rules value leaves the trigger with none. The parsed array is returned as is; the ids
     * assigned to the saved rules are set on the TriggerRule beans and are not written back into
     * it.
     */
    private JSONArray saveTriggerRules(User user, String triggerId, String appid, JSONObject param, boolean tpaConfig) {
        triggerRuleService.deleteRuleByTriggerId(appid, triggerId, user.getTenantKey(), tpaConfig);
        String ruleData = Util.null2String(param.get("rules"));
        JSONArray rules = JSONArray.parseArray(ruleData);
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                JSONObject job = rules.getJSONObject(i);
                String ruledetail = Util.null2String(job.get("ruledetail"));
                String selectedType = Util.null2String(job.get("selectedType"));
                String fieldType = Util.null2String(job.get("fieldtype"));
                // relation, containExtra, jobLevel and roleLevel use 0 as fallback when the key is
                // missing.
                int relation = Util.getIntValue(Util.null2String(job.getString("relation")), 0);
                int containExtra = Util.getIntValue(Util.null2String(job.getString("containExtra")), 0);
                int jobLevel = Util.getIntValue(Util.null2String(job.getString("jobLevel")), 0);
                String jobLevelText = Util.null2String(job.getString("jobLevelText"));
                String orgVirtualType = Util.null2String(job.getString("orgVirtualType"));
                JSONObject levelScope = Optional.ofNullable(job.getJSONObject("levelScope")).orElse(new JSONObject());
                int roleLevel = Util.getIntValue(Util.null2String(job.getString("roleLevel")), 0);
                String ruletype = "0";
                // Maps selectedType to the numeric code that getTriggerRuleList reverses. For
                // example, "post" gives 6. An unknown or empty type gives 0, which reads back with
                // no selectedType.
                switch (selectedType) {
                    case "user":
                        ruletype = "1";
                        break;
                    case "dept":
                        ruletype = "2";
                        break;
                    case "all":
                        ruletype = "3";
                        break;
                    case "group":
                        ruletype = "4";
                        break;
                    case "fieldCustom":
                        ruletype = "5";
                        break;
                    case "post":
                        ruletype = "6";
                        break;
                    case "partTime":
                        ruletype = "7";
                        break;
                    case "grade":
                        ruletype = "8";
                        break;
                    case "role":
                        ruletype = "9";
                        break;
                    case "company":
                        ruletype = "10";
                        break;
                    case "external":
                        ruletype = "11";
                        break;
                    case "externalAll":
                        ruletype = "12";
                        break;
                    default:
                        break;
                }
                TriggerRule rule = new TriggerRule();
                // A missing levelScope was replaced by an empty object, so both bounds then stay
                // unset. Each bound is set only when it has a non-empty value.
                if (!Util.isEmpty(Util.null2String(levelScope.getString("minShowlevel")))) {
                    rule.setMinShowlevel(Util.getIntValue(Util.null2String(levelScope.getString("minShowlevel"))));
                }
                if (!Util.isEmpty(Util.null2String(levelScope.get("maxShowlevel")))) {
                    rule.setMaxShowlevel(Util.getIntValue(Util.null2String(levelScope.getString("maxShowlevel"))));
                }
                // Job level fields are kept only for post rules (code 6) and are dropped for every
                // other type.
                if (ruletype.equals("6")) {
                    rule.setJobLevel(jobLevel);
                    rule.setJobLevelText(jobLevelText);
                }
                rule.setTriggerid(triggerId);
                rule.setRelation(relation);
                rule.setContainExtra(containExtra);
                rule.setRuletype(Integer.parseInt(ruletype));
                rule.setRuledetail(ruledetail);
                rule.setFieldtype(fieldType);
                rule.setOrgVirtualType(orgVirtualType);
                rule.setRoleLevel(roleLevel);

                String ruleid = triggerRuleService.addTriggerRule(user, rule, appid, tpaConfig);
                rule.setId(ruleid);
            }
        }
        return rules;
    }

    /**
     * Turns stored rules back into their editable form: the selectedType string, a display name,
     * the levelScope map, the job level name and the org virtual type name. The list is changed in
     * place and returned. The virtual type list is loaded once before the loop, not once per rule.
     */
    private List<TriggerRule> getTriggerRuleList(List<TriggerRule> rules, String tenantKey) {
        List<Map<String, String>> virtualInfos = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(tenantKey, false);
        for (TriggerRule ruleBean : rules) {
            String ruletype = Util.null2String(ruleBean.getRuletype());
            // ruledetail is the id of the chosen user, department, role or similar item, with -1
            // as fallback when it cannot be read.
            Long ruledetail = Util.getLongValue(ruleBean.getRuledetail(), -1L);
            String rule = "";
            String showName = "";
            switch (ruletype) {
                case "1":
                    rule = "user";
                    showName = getUserShowName(ruledetail, tenantKey);
                    break;
                case "2":
                    rule = "dept";
                    Map<String, Object> deptData = messageFormDataDao.getDepartment(ruledetail, tenantKey);
                    showName = deptData != null ? Util.null2String(deptData.get("NAME")) : "";
                    break;
                case "3":
                    rule = "all";
                    break;
                case "4":
                    rule = "group";
                    Map<String, Object> groupData = messageFormDataDao.getGroup(ruledetail, tenantKey);
                    showName = groupData != null ? Util.null2String(groupData.get("NAME")) : "";
                    break;
                case "5":
                    rule = "fieldCustom";
                    // For field rules, ruledetail 2 and 6 get the creator and last-updater labels.
                    // Any other id is looked up as a form field, and its TITLE is shown.
                    if ("2".equals(Util.null2String(ruledetail))) {
                        showName = SystemEnv.getHtmlLabelName(189982L, "创建者");
                    } else if ("6".equals(Util.null2String(ruledetail))) {
                        showName = SystemEnv.getHtmlLabelName(190246L, "最后更新人");
                    } else {
                        List<CaseInsensitiveMap<String, Object>> dataList = messageFormDataDao.getFormField(ruledetail, tenantKey);
                        if (CollectionUtils.isNotEmpty(dataList)) {
                            Map<String, Object> fieldData = dataList.get(0);
                            showName = fieldData != null ? Util.null2String(fieldData.get("TITLE")) : "";
                        }
                    }
                    break;
                case "6":
                    rule = "post";
                    HrmPositionComInfo hrmPositionComInfo = comInfoCache.getCacheById(HrmPositionComInfo.class, ruledetail);
                    if (Objects.nonNull(hrmPositionComInfo)) {
                        showName = Objects.isNull(hrmPositionComInfo) ? "" : hrmPositionComInfo.getName();
                    }
                    break;
                case "7":
                    rule = "partTime";
                    HrmPositionComInfo partTimePosition = comInfoCache.getCacheById(HrmPositionComInfo.class, ruledetail);
                    showName = Objects.isNull(partTimePosition) ? "" : partTimePosition.getName();
                    break;
                case "8":
                    rule = "grade";
                    HrmGradeComInfo hrmGradeComInfo = comInfoCache.getCacheById(HrmGradeComInfo.class, ruledetail);
                    showName = Objects.isNull(hrmGradeComInfo) ? "" : hrmGradeComInfo.getName();
                    break;
                case "9":
                    rule = "role";
                    AuthRole role = authorityCacheService.getRoleCache(tenantKey, ruledetail);
                    showName = Objects.isNull(role) ? "" : role.getRoleName();
                    break;
                case "10":
                    rule = "company";
                    Map<String, Object> company = messageFormDataDao.getDepartment(ruledetail, tenantKey);
                    showName = company != null ? Util.null2String(company.get("NAME")) : "";
                    break;
                case "11":
                    rule = "external";
                    showName = getUserShowName(ruledetail, tenantKey);
                    break;
                // Codes 3 (all) and 12 (externalAll) point at no single item, so their display
                // name stays empty.
                case "12":
                    rule = "externalAll";
                    break;
                default:
                    break;
            }
            ruleBean.setSelectedType(rule);
            ruleBean.setName(showName);

            Map<String, Object> levelScope = new HashMap<>();
            // Null bounds become empty strings in the map, so a rule saved without bounds reads
            // back as an empty levelScope.
            levelScope.put("minShowlevel", Util.null2String(ruleBean.getMinShowlevel()));
            levelScope.put("maxShowlevel", Util.null2String(ruleBean.getMaxShowlevel()));
            ruleBean.setLevelScope(levelScope);

            ruleBean.setJobLevelTextSpan(getJobLevelTextSpan(ruleBean.getJobLevelText()));

            String orgVirtualTypeSpan = ebuilderVirtualDimensionsUtils.getVirtualTypeName(ruleBean.getOrgVirtualType(), tenantKey, virtualInfos);
            ruleBean.setOrgVirtualTypeSpan(orgVirtualTypeSpan);
        }
        return rules;
    }

    /**
     * Resolves jobLevelText as a department id through the HR cache. It returns "" when the text
     * is empty or the id is not cached.
     */
    private String getJobLevelTextSpan(String jobLevelText) {
        if (Util.isEmpty(jobLevelText)) {
            return "";
        }
        HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobLevelText));
        if (Objects.nonNull(hrmDepartmentComInfo)) {
            return hrmDepartmentComInfo.getName();
        }
        return "";
    }

    /**
     * Reads the employee's username. If the key is missing because of its case, it retries with
     * all keys lowercased, so a row keyed "USERNAME" still returns the name. A missing employee
     * gives "".
     */
    private String getUserShowName(Long ruledetail, String tenantKey) {
        Map<String, Object> data = messageFormDataDao.getEmployee(ruledetail, tenantKey);
        String showName = data != null ? Util.null2String(data.get("username")) : "";

        if (Util.isEmpty(showName) && data != null) {
            Map<String, Object> data2 = new HashMap<>();
            for (String key : data.keySet()) {
                Object value = data.get(key);
                data2.put(key.toLowerCase(), value);
            }
            showName = Util.null2String(data2.get("username"));
        }
        return showName;
    }

    /**
     * Sets isdelete "2" on the trigger and then sends the config to the remote message service,
     * but only when the array is not empty. The database update runs before the config is parsed,
     * so the flag is set even when parsing fails. Every exception is logged and swallowed, and the
     * method always returns null.
     */
    private WeaResult<Long> createRule(String businessId, String config) {
        try {
            TriggerBase record = new TriggerBase();
            record.setId(businessId);
            record.setIsdelete("2");
            triggerBaseDao.updateByPrimaryKeySelective(record);
            JSONArray arrays = JSONArray.parseArray(config);
            logger.info("createRule arrays=====" + arrays);
            if (!arrays.isEmpty()) {
                ebuilderMessageForFormRPCService.createRule(businessId, config);
            }
        } catch (Exception e) {
            logger.error("createRule==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e));
        }

        return null;
    }

    /**
     * Enriches a page of trigger rows in place. Lookups that serve the whole page are made once up
     * front: creator avatars, the tpa selection map, form objects and localized names. Each row
     * then gets normalized ids, creator_avatar, a localized triggername and formname, and tpa
     * flags that default to 0. An empty input gives an empty list.
     */
    private List<Map<String, Object>> getFormatTriggerList(List<CaseInsensitiveMap<String, Object>> list, User user, boolean tpaConfig) {
        List<Map<String, Object>> result = new ArrayList<>();
        String tenantKey = user.getTenantKey();
        if (CollectionUtils.isNotEmpty(list)) {
            // Creator ids are collected into a set, so each distinct creator is requested only
            // once.
            Set<Long> creatorSet = list.stream().map(e -> Util.getLongValue(e.get("creator"))).collect(Collectors.toSet());
            List<CaseInsensitiveMap<String, Object>> avaterList = messageFormDataDao.getEmployeeAvater(creatorSet, tenantKey);
            Map<String, Object> avaterMap = new HashMap<>();
            for (Map<String, Object> avater : avaterList) {
                String eid = Util.null2String(avater.get("eid"));
                // The avatar URL is the file preview endpoint with the avatar file id from the
                // A_P3 column. Creators without an avatar row end up with an empty creator_avatar.
                String previewUrl = "/api/file/preview?type=imgs&fileId=" + Util.null2String(avater.get("A_P3"));
                avaterMap.put(eid, previewUrl);
            }

            Map<String, String> selectMessageMap = null;
            // The tpa selection map is loaded only for tpa listings. For those, a non-empty entry
            // for the trigger id replaces the row's isused.
            if (tpaConfig) {
                MessageTpaConfig record = new MessageTpaConfig(0, tenantKey);
                selectMessageMap = messageTpaConfigService.getMessageTpaConfig(record);
            }
            // 多语言
            SimpleEmployee employee = new SimpleEmployee(user.getEmployeeId());
            employee.setTenantKey(user.getTenantKey());

            List<Long> objIds = list.stream()
                    .map(item -> Util.getLongValue(Util.null2String(item.get("formid"))))
                    .collect(Collectors.toList());

            List<Obj> objList = objDao.getObjByIds(objIds);
            // Only objects with an internationalized name label are kept. For the rest,
            // containsKey below is false, and formname stays as the query returned it.
            Map<Long, Obj> objMap = objList.stream()
                    .filter(obj -> mutilangSetHelper.hasBeenInternationalized(obj.getObjNameLabelId()))
                    .collect(Collectors.toMap(Obj::getId, o -> o));

            Map<Long, String> i18nObjName = mutilangSetHelper.getI18nName(objList, employee);
            Map<Long, String> i18nTriggerName = getI18nTriggerName(list, user);

            for (Map<String, Object> trigger : list) {
                String id = Util.null2String(trigger.get("id"));
                if (selectMessageMap != null && StringUtils.isNotEmpty(selectMessageMap.get(id))) {
                    trigger.put("isused", selectMessageMap.get(id));
                }
                String creator = Util.null2String(trigger.get("creator"));
				String triggername = Util.null2String(trigger.get("triggername"));

                trigger.put("id", id);
                Long objId = Util.getLongValue(Util.null2String(trigger.get("formid")));
                trigger.put("formid", Util.null2String(trigger.get("formid")));
                trigger.put("creator", creator);
                trigger.put("creator_avatar", Util.null2String(avaterMap.get(creator)));
				Long triggernameLabelId = Util.getLongValue(Util.null2String(trigger.get("triggernameLabelId")));
				// 多语言
                if (mutilangSetHelper.hasBeenInternationalized(triggernameLabelId)) {
                    trigger.put("triggername", Util.null2String(i18nTriggerName.get(triggernameLabelId)));
                } else {
					trigger.put("triggername", triggername);
				}
                if (Util.isNotEmpty(objMap) && objMap.containsKey(objId)) {
                    Obj obj = objMap.get(objId);
                    Long objNameLabelId = obj.getObjNameLabelId();
                    if (mutilangSetHelper.hasBeenInternationalized(objNameLabelId)) {
                        trigger.put("formname", i18nObjName.get(objNameLabelId));
                    }
                }
                // tpa参数为空时取0
                Object tpaSelect = trigger.get("tpaSelect");
                Object tpaConfigValue = trigger.get("tpaConfig");
                trigger.put("id", id);
                trigger.put("tpaselect", Objects.isNull(tpaSelect) ? 0 : tpaSelect);
                trigger.put("tpaconfig", Objects.isNull(tpaConfigValue) ? 0 : tpaConfigValue);

                result.add(trigger);
            }
        }
        return result;
    }

    /**
     * Maps each internationalized label id to the stored default name, then translates all of them
     * in one batch for the user. Label ids must be distinct across the rows, because
     * Collectors.toMap throws IllegalStateException on a repeated key.
     */
    private Map<Long, String> getI18nTriggerName(List<CaseInsensitiveMap<String, Object>> triggerList, User user) {
        Map<Long, String> triggerName = triggerList.stream()
                .filter(entries -> mutilangSetHelper.hasBeenInternationalized(Util.getLongValue(Util.null2String(entries.get("triggernameLabelId")))))
                .collect(Collectors.toMap(entries -> Util.getLongValue(Util.null2String(entries.get("triggernameLabelId"))),
                        entries -> Util.null2String(entries.get("triggername")))
                );
        return mutilangSetHelper.getMultilingualForBatch(triggerName, "", user.getEmployeeId(), user.getTenantKey());
    }
}
