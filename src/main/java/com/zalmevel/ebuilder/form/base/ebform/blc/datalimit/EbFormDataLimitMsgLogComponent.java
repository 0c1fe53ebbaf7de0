/*
 * Sends a usage alert to each tenant whose stored current record count exceeds 80% of its limit,
 * then records the alert twice: as a saved log row and as a notification published to a queue. The
 * no-argument sendMsg runs on a pooled thread, pages through the records that need a reminder 1000
 * at a time, and calls sendMsgByTenant for each. sendMsg(tenantKey) does the same for one tenant
 * on the caller's thread. sendMsgByTenant builds a localized message and resolves its recipients
 * through getRemindConfig. It then sends the message, saves a log row with the trimmed send
 * result, and finally publishes a log entity addressed to all users of the roles holding a fixed
 * permission set.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.datalimit;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.authority.api.req.role.AuthGetRoleIdsByPerReq;
import com.zalmevel.authority.api.rest.RemoteAuthorityRoleService;
import com.zalmevel.common.authority.service.AuthorityService;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.function.logger.LogEntity;
import com.zalmevel.ebuilder.common.module.app.entity.AppUsageEntity;
import com.zalmevel.ebuilder.common.module.app.enums.ResourceType;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.ebform.blc.message.EbFormSendMessageComponent;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerRule;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitMsgLogPO;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitBaseService;
import com.zalmevel.ebuilder.form.core.ebform.service.datalimit.AddDataLimitMsgLogBaseService;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.remind.ReceiverBean;
import com.zalmevel.ebuilder.form.remind.RemindObjParseUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.teams.api.cache.TenantCacheContext;
import com.zalmevel.teams.api.tenant.TenantImpl;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbFormDataLimitMsgLogComponent {
    @Autowired
    private AddDataLimitBaseService addDataLimitBaseService;
    @Autowired
    private EbFormSendMessageComponent ebFormSendMessageComponent;
    public static final String businessId = "1053353472628154466";
    @Autowired
    private AddDataLimitMsgLogBaseService addDataLimitMsgLogBaseService;
    @Autowired
    private SendESNotification sendESNotification;
    @Autowired
    private AppRestRPCService appRestRPCService;
    @Autowired
    private RemindObjParseUtil remindObjParseUtil;
    @Autowired
    private TenantCacheContext tenantCacheContext;
    @RpcReference
    private RemoteAuthorityRoleService remoteAuthorityRoleService;
    @Autowired
    private AuthorityService authorityService;

    public void sendMsg(){
        // Read on the calling thread and handed into the task, so every alert in this batch run is
        // attributed to the same employee.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        EbuilderFormThreadPoolConfig.getThreadPool("refreshDataCountByTenant").execute(new Runnable() {
            @Override
            public void run() {
                // Sets the ShardingSphere route key on the worker thread before any query; the
                // finally block removes it so a pooled thread does not keep it for its next task.
                RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                try {
                Integer totalNum = addDataLimitBaseService.getNeedRemindCount();
                int totalPage=1;
                int pageSize=1000;
                if(totalNum>0) {
                    // Ceiling division: 2500 records give (2499)/1000+1 = 3 pages, and exactly
                    // 1000 give 999/1000+1 = 1 page.
                    totalPage = (totalNum- 1) / pageSize + 1;
                    for (int k=1;k<=totalPage;k++){
                        Page<PhysicalData> page =new Page(k,pageSize);
                        // Set again before each page query, so the query runs under this route key
                        // even if the per-tenant sends of the previous page changed the
                        // thread-local.
                        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                        List<AddDataLimitPO> list = addDataLimitBaseService.getNeedRemind(page);
                        for(AddDataLimitPO addDataLimitPO:list){
                            // Tenants are handled one after another with no catch, so an exception
                            // from one tenant ends the whole run, though the finally block still
                            // clears the route key.
                            sendMsgByTenant(addDataLimitPO,user);
                        }
                    }

                }
                } finally {
                    RouteDSThreadLocal.getRouteThreadLocal().remove();
                }
            }
        });
    }

    public void sendMsg(String tenantKey){
       // Runs synchronously and sets no route key, unlike the batch version, and attributes the
       // alert to the caller's current employee.
       AddDataLimitPO addDataLimitPO = addDataLimitBaseService.getByTenantKey(tenantKey);
       sendMsgByTenant(addDataLimitPO,UserUtils.getCurrentEmp());
    }

    public void sendMsgByTenant(AddDataLimitPO addDataLimitPO,SimpleEmployee user){
        String msg ="";
        String logInfo = "";
        // Computed in float arithmetic, e.g. 850/1000 = 0.85. A zero limit gives infinity, which
        // passes the check and is shown as 100%. Zero over zero gives NaN, which fails it, so no
        // alert is sent.
        float occupyPercent = (float)addDataLimitPO.getCurrentCount()/addDataLimitPO.getLimitCount();
        // The float ratio is widened to double for this comparison, so exactly 800/1000 (stored as
        // about 0.800000012) also passes.
        if(occupyPercent>0.8){
            TenantImpl tenant = tenantCacheContext.loadCacheTenant(addDataLimitPO.getTenantKey());
            // Floors the percentage, e.g. 0.857 becomes 85. A ratio such as 1200/1000 gives 120,
            // which the next lines cap at 100.
            Integer percent = (int)Math.floor(occupyPercent*100);
            if(percent>100){
                percent = 100;
            }
            // The labels in the message and subject are chosen by the tenant's default language,
            // not by the user's.
            int lang = I18nLanguageUtil.selectTeamDefaultLang(addDataLimitPO.getTenantKey());
            // The message is three labels placed around the tenant name and the percentage.
            msg = SystemEnv.getHtmlLabelName(288073L,lang,"您好！")+ tenant.getTenantName()
                    +SystemEnv.getHtmlLabelName(288074L,lang,"组织开通的e-builder数据使用总量已达到")+
                    percent+"%，"+SystemEnv.getHtmlLabelName(288075L,lang,"超出后将无法创建数据，为了不影响使用，请您及时关注并处理！");
            // The log text keeps only a placeholder token plus the percentage, unlike the full
            // message.
            logInfo ="{286832}"+percent+"%";
            List<Long> employeeIds = getRemindConfig(addDataLimitPO.getTenantKey());
            // The subject puts the tenant name in brackets before a label; recipients come from
            // the tenant's usage settings.
            WeaResult<Long> msgResult = ebFormSendMessageComponent.sendMessageFromMC("【"+tenant.getTenantName()+"】"+SystemEnv.getHtmlLabelName(281579L,lang,"表单数据用量不足提醒"), msg, employeeIds, MessageEvent.REMINDER_OF_INSUFFICIENT_FORM_DATA_USAGE, addDataLimitPO.getTenantKey());
            AddDataLimitMsgLogPO addDataLimitMsgLogPO = new AddDataLimitMsgLogPO();
            addDataLimitMsgLogPO.setId(IdGenerator.generate());
            addDataLimitMsgLogPO.setTenantKey(addDataLimitPO.getTenantKey());
            addDataLimitMsgLogPO.setMsgContent(msg);
            // A null send result leaves the send-result field unset, but the row is still saved
            // below.
            if(msgResult!=null){
                Map<String,Object> result = new HashMap<>();
                String resultMsg = Util.null2String(msgResult.getMsg());
                // Only the message text is capped at 200 characters, e.g. a 350-character error
                // keeps its first 200; data, code and status are stored as returned.
                if(resultMsg.length()>200){
                    result.put("msg",resultMsg.substring(0,200));
                }else{
                    result.put("msg",resultMsg);
                }

                result.put("data",msgResult.getData());
                result.put("code",msgResult.getCode());
                result.put("status",msgResult.isStatus());
                // Serialized with fastjson into one JSON string column.
                addDataLimitMsgLogPO.setMsgSendResult(JSONObject.toJSONString(result));
            }

            // Saved whether or not sending succeeded, so every alert that passes the threshold
            // leaves a log row.
            addDataLimitMsgLogBaseService.save(addDataLimitMsgLogPO);
            // A second, separate audience for the log notification: all users of the roles that
            // hold the fixed menu and permission-set codes below.
            AuthGetRoleIdsByPerReq req = new AuthGetRoleIdsByPerReq();
            req.setTenantKey(addDataLimitPO.getTenantKey());
            req.setMenuCode("eBuilder");
            req.setPermissionSetCode("eBuilder.default");
            WeaResult<List<Long>> employeeResult = remoteAuthorityRoleService.getRoleIdsByPermissionSet(req);
            List<Long> allEmployeeIds = new ArrayList<>();
            // Users are looked up only when the role call succeeds and returns at least one role;
            // otherwise the notification goes out with an empty receiver list.
            if(employeeResult!=null&&employeeResult.isStatus()&&employeeResult.getData()!=null&&employeeResult.getData().size()>0){
                allEmployeeIds = authorityService.getRoleAllUser(employeeResult.getData(),addDataLimitPO.getTenantKey());
            }
            LogEntity logEntity = new LogEntity();
            logEntity.setTenantKey(addDataLimitPO.getTenantKey());
            logEntity.setOperateDesc(logInfo);
            logEntity.setLinkType("FORM");
            // With no current employee, the log entity carries no user id or name.
            if(Util.isNotEmpty(user)){
                logEntity.setUserId(user.getId());
                logEntity.setUserName(user.getName());
            }
            logEntity.setReceivers(allEmployeeIds);
            // Published to the named queue after the message was sent and the log row saved.
            sendESNotification.doSend(logEntity, "EBUILDER_APP_USAGE_LOG_QUEUE");
        }
    }

    /**
     * 获取需要提醒的人
     */
    public List<Long> getRemindConfig(String tenantKey) {
        // A set, so an employee reached through several targets appears once in the result.
        Set<Long> employeeIds = new HashSet<>();
        WeaResult<List<AppUsageEntity>> result = appRestRPCService.getUsageSetting(ResourceType.FORM,tenantKey);
        // With no usage settings, the method returns an empty list.
        if(result!=null&&result.getData()!=null&&result.getData().size()>0){
            for(AppUsageEntity appUsageEntity:result.getData()){
                List<ReceiverBean> receiverBeanList = new ArrayList<>();
                TriggerRule rule = new TriggerRule();
                // An ALL target returns at once with the receivers resolved for it. That result
                // drops ids gathered from earlier entries, skips later entries, and is not
                // deduplicated.
                if(appUsageEntity.getTargetType().equals("ALL")){
                    rule.setRuletype(3);
                    receiverBeanList = remindObjParseUtil.transReceiver(rule, null, null,tenantKey);
                    return receiverBeanList.stream().map(e->Util.getLongValue(e.getId())).collect(Collectors.toList());
                }else{
                    // Each group, role, department, sub-company and position target maps to its
                    // own rule type, with the target id as rule detail, and the resolved receiver
                    // ids are merged into the set.
                    if(appUsageEntity.getTargetType().equals("GROUP")){
                        rule.setRuletype(4);
                        rule.setRuledetail(Util.null2String(appUsageEntity.getTargetId()));
                        receiverBeanList = remindObjParseUtil.transReceiver(rule, null, null,tenantKey);
                        if(receiverBeanList!=null&&receiverBeanList.size()>0){
                            employeeIds.addAll(receiverBeanList.stream().map(e->Util.getLongValue(e.getId())).collect(Collectors.toList()));
                        }
                    }else if(appUsageEntity.getTargetType().equals("ROLE")){
                        rule.setRuletype(9);
                        rule.setRuledetail(Util.null2String(appUsageEntity.getTargetId()));
                        receiverBeanList = remindObjParseUtil.transReceiver(rule, null, null,tenantKey);
                        if(receiverBeanList!=null&&receiverBeanList.size()>0){
                            employeeIds.addAll(receiverBeanList.stream().map(e->Util.getLongValue(e.getId())).collect(Collectors.toList()));
                        }
                    }else if(appUsageEntity.getTargetType().equals("DEPT")){
                        rule.setRuletype(2);
                        rule.setRuledetail(Util.null2String(appUsageEntity.getTargetId()));
                        receiverBeanList = remindObjParseUtil.transReceiver(rule, null, null,tenantKey);
                        if(receiverBeanList!=null&&receiverBeanList.size()>0){
                            employeeIds.addAll(receiverBeanList.stream().map(e->Util.getLongValue(e.getId())).collect(Collectors.toList()));
                        }
                    }else if(appUsageEntity.getTargetType().equals("SUBCOMPANY")){
                        rule.setRuletype(10);
                        rule.setRuledetail(Util.null2String(appUsageEntity.getTargetId()));
                        receiverBeanList = remindObjParseUtil.transReceiver(rule, null, null,tenantKey);
                        if(receiverBeanList!=null&&receiverBeanList.size()>0){
                            employeeIds.addAll(receiverBeanList.stream().map(e->Util.getLongValue(e.getId())).collect(Collectors.toList()));
                        }
                    }else if(appUsageEntity.getTargetType().equals("USER")){
                        // A USER target adds its id directly without resolving receivers; target
                        // types not matched here are ignored.
                        employeeIds.add(Util.getLongValue(appUsageEntity.getTargetId()));
                    }else if(appUsageEntity.getTargetType().equals("POSITION")){
                        rule.setRuletype(6);
                        rule.setRuledetail(Util.null2String(appUsageEntity.getTargetId()));
                        receiverBeanList = remindObjParseUtil.transReceiver(rule, null, null,tenantKey);
                        if(receiverBeanList!=null&&receiverBeanList.size()>0){
                            employeeIds.addAll(receiverBeanList.stream().map(e->Util.getLongValue(e.getId())).collect(Collectors.toList()));
                        }
                    }

                }
            }
        }
        // Order follows the HashSet, so callers get no fixed ordering of ids.
        return employeeIds.stream().collect(Collectors.toList());
    }
}
