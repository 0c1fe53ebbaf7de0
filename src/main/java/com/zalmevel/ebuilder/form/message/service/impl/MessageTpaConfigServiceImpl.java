/*
 * Spring service that adds, updates, reads and deletes third-party message configs, scoping the
 * id-based DAO calls by the user's tenant key. Add and update are logged through their Elog
 * annotations. Before writing, each puts into the current Elog context the trigger name found from
 * the config's belongId, plus old and new labels for the opened flag. getMessageTpaConfig reduces
 * a selective query to a map from belongId to opened.
 */
package com.zalmevel.ebuilder.form.message.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.common.entity.message.MessageTpaConfig;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.message.dao.MessageTpaConfigDao;
import com.zalmevel.ebuilder.form.message.service.MessageTpaConfigService;
import com.zalmevel.ebuilder.form.message.service.TriggerRuleService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass   //加上这个实现aop
public class MessageTpaConfigServiceImpl implements MessageTpaConfigService {


    @Autowired
    private MessageTpaConfigDao messageTpaConfigDao;

    @Autowired
    private TriggerRuleService triggerRuleService;

    @Override
    @Elog(module = "form",
            function = "message",
            operateType = "2",
            operateTypeName = "190167",
            infoMethod = "getMessageTpaConfigInfo",
            groupid = "Message_tpa",
            groupName = "69850")
    public Long addMessageTpaConfig(User user, @ElogPrimaryKey String apid, @ElogPrimaryBean MessageTpaConfig messageTpaConfig) {
        String tenantKey = user.getTenantKey();
        //log
        ElogUtils.currentElogContext().setTargetName(triggerRuleService.getTriggerName(messageTpaConfig.getBelongId(), tenantKey));
        // Labels come from SystemEnv, with the literal text given as the fallback.
        String oldValue = SystemEnv.getHtmlLabelName(190168L, "关闭");
        String newValue = SystemEnv.getHtmlLabelName(190167L, "开启");
        if (messageTpaConfig.getOpened() == 0) {
            ElogUtils.currentElogContext().setOperateTypeName(SystemEnv.getHtmlLabelName(190168L, "关闭"));
        }
        Map<String, Object> oldValueMap = new HashMap<>();
        Map<String, Object> newValueMap = new HashMap<>();
        // With opened 0, the old value is the open label, the new value is the close label, and
        // the operate type name switches to the close label. With opened 1, or any value other
        // than 0, the old value is close, the new value is open, and the annotation's operate type
        // name stays.
        oldValueMap.put("opened", messageTpaConfig.getOpened() == 0 ? newValue : oldValue);
        newValueMap.put("opened", messageTpaConfig.getOpened() == 0 ? oldValue : newValue);
        //设置旧值和新值
        ElogUtils.currentElogContext().setOldValues(oldValueMap);
        ElogUtils.currentElogContext().setNewValues(newValueMap);

        // The caller's object is mutated: it ends up holding the generated id, the tenant, both
        // timestamps, the creator from getUserId and deleteType 0, and the same id is returned.
        Long id = IdGenerator.generate();
        messageTpaConfig.setId(id);
        messageTpaConfig.setTenantKey(tenantKey);
        messageTpaConfig.setCreateTime(new Date());
        messageTpaConfig.setUpdateTime(new Date());
        messageTpaConfig.setCreator(user.getUserId());
        messageTpaConfig.setDeleteType(0);
        messageTpaConfigDao.insertSelective(messageTpaConfig);
        return id;
    }

    /**
     * Uses the same Elog settings and opened-flag logging as add. apid is used only through its
     * ElogPrimaryKey annotation and never in the method body.
     */
    @Override
    @Elog(module = "form",
            function = "message",
            operateType = "2",
            operateTypeName = "190167",
            infoMethod = "getMessageTpaConfigInfo",
            groupid = "Message_tpa",
            groupName = "69850")
    public MessageTpaConfig updateMessageTpaConfig(User user, @ElogPrimaryKey String apid, @ElogPrimaryBean MessageTpaConfig messageTpaConfig) {
        String tenantKey = user.getTenantKey();
        //log
        ElogUtils.currentElogContext().setTargetName(triggerRuleService.getTriggerName(messageTpaConfig.getBelongId(), tenantKey));
        String oldValue = SystemEnv.getHtmlLabelName(190168L, "关闭");
        String newValue = SystemEnv.getHtmlLabelName(190167L, "开启");
        if (messageTpaConfig.getOpened() == 0) {
            ElogUtils.currentElogContext().setOperateTypeName(SystemEnv.getHtmlLabelName(190168L, "关闭"));
        }
        Map<String, Object> oldValueMap = new HashMap<>();
        Map<String, Object> newValueMap = new HashMap<>();
        oldValueMap.put("opened", messageTpaConfig.getOpened() == 0 ? newValue : oldValue);
        newValueMap.put("opened", messageTpaConfig.getOpened() == 0 ? oldValue : newValue);
        //设置旧值和新值
        ElogUtils.currentElogContext().setOldValues(oldValueMap);
        ElogUtils.currentElogContext().setNewValues(newValueMap);
        messageTpaConfig.setUpdateTime(new Date());
        // Creator and createTime are cleared on the caller's object, and tenantKey is overwritten
        // with the user's. The same object is returned, so the caller sees these values
        // afterwards.
        messageTpaConfig.setCreator(null);
        messageTpaConfig.setCreateTime(null);
        messageTpaConfig.setTenantKey(tenantKey);
        messageTpaConfigDao.updateByPrimaryKeySelective(messageTpaConfig);
        return messageTpaConfig;
    }

    /**
     * Named as infoMethod in both Elog annotations above, so renaming this method means updating
     * those strings too.
     */
    @Override
    public MessageTpaConfig getMessageTpaConfigInfo(User user, String id) {
        String tenantKey = user.getTenantKey();
        MessageTpaConfig messageTpaConfig = messageTpaConfigDao.selectByPrimaryKey(id, tenantKey);
        return messageTpaConfig;
    }

    @Override
    public void deleteMessageTpaConfig(User user, String id) {
        String tenantKey = user.getTenantKey();
        messageTpaConfigDao.deleteMessageTpaConfig(id, tenantKey);
    }

    @Override
    public List<MessageTpaConfig> getMessageTpaConfigList(User user, Map<String, Object> queryMap) {
        user.getTenantKey();
        List<MessageTpaConfig> messageList = new ArrayList<>();
        return messageList;
    }

    @Override
    public List<MessageTpaConfig> selectByPrimaryKeySelective(MessageTpaConfig messageTpaConfig){
        return messageTpaConfigDao.selectByPrimaryKeySelective(messageTpaConfig);
    }

	@Override
	public Map<String, String> getMessageTpaConfig(MessageTpaConfig messageTpaConfig) {
		Map<String, String> result = new HashMap<>();
        List<MessageTpaConfig> messageTpaConfigs = this.selectByPrimaryKeySelective(messageTpaConfig);
        if (CollectionUtils.isNotEmpty(messageTpaConfigs)) {
            for (MessageTpaConfig config : messageTpaConfigs) {
                // For rows (b1, 1) and (b2, 0) the result is {b1: "1", b2: "0"}. A repeated
                // belongId keeps the last row's value, and a null or empty list gives an empty
                // map.
                result.put(config.getBelongId(), Util.null2String(config.getOpened()));
            }
        }
        return result;
	}

}
