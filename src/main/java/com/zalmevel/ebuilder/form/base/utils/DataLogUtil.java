/*
 * Builds operation-log entries (LoggerContext) for form data records and workflow records and
 * sends each batch to EbFormDataLogComponent.addDatalog with the form id and user. The
 * single-record and id-list overloads all end in the six-argument batchOperateLog. That method
 * reads per-record options from each Data's extendParam (a log id, a custom operation name and a
 * target name) and maps the operation type to a localized name and an interface name. The link
 * type comes from an explicit logFlag or from a one-time cache entry keyed by the current trace
 * id. The flow methods build their entries directly from the ids under the wfc module and do not
 * use Data.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.FormDataCommonUtil;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataLogUtil {
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;
    /**
     * Holds the optional per-trace log flag in the EBUILDER_FORM region; batchOperateLog reads it
     * and then deletes it.
     */
    @Autowired

    private BaseCache baseCache;

    /**
     * desc 批量操作日志，本开放旧的接口，请使用新的接口带客户端ip地址
     *
     * @param user
     * @param operatetype
     * @param dataIds
     * @param objId
     * @return void
     */
    @Deprecated
    public void batchOperateLog(User user, String operatetype, List<String> dataIds, Long objId) {
        // Passes a null client ip, so entries logged this way have no client ip.
        batchOperateLog(user, operatetype, dataIds, null, objId);
    }

    /**
     * desc 批量操作日志，带客户端ip地址
     *
     * @param user
     * @param operatetype
     * @param dataIds
     * @param clientIp
     * @param objId
     * @return void
     */
    public void batchOperateLog(User user, String operatetype, List<String> dataIds, String clientIp, Long objId) {
        // Each id string is converted with Util.getLongValue and used as both id arguments of
        // buildBaseData, so each record carries only its form id and data id.
        List<Data> datas = Lists.newArrayListWithExpectedSize(dataIds.size());
        for (String dataId : dataIds) {
            Long dataIdLong = Util.getLongValue(dataId);
            Data data = FormDataCommonUtil.buildBaseData(objId, dataIdLong, dataIdLong);
            datas.add(data);
        }
        batchOperateLog(objId, clientIp, operatetype, datas, user);
    }

    /**
     * desc: 批量操作数据详情【务必传递extendParam内容，使用日志文案，编辑值填写】
     *
     * @param formId
     * @param clientIp
     * @param operatetype
     * @param datas
     * @param user
     * @return void
     */
    public void batchOperateLog(Long formId, String clientIp, String operatetype, Collection<Data> datas, User user) {
        // A null logFlag lets the cached per-trace flag decide the link type.
        batchOperateLog(formId, clientIp, operatetype, datas, user, null);
    }

    /**
     * desc: 批量操作数据详情【务必传递extendParam内容，使用日志文案，编辑值填写】
     *
     * @param formId
     * @param clientIp
     * @param operatetype
     * @param datas
     * @param user
     * @param logFlag
     * @return void
     */
    public void batchOperateLog(Long formId, String clientIp, String operatetype, Collection<Data> datas, User user, String logFlag) {
        // The tenant and the language (found from the operator's employee id) are resolved once
        // and reused for every entry's localized name.
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
        List<LoggerContext> loggerContexts = new ArrayList<>();
        for (Data data : datas) {
            // Empty records are skipped, so fewer entries can be logged than records passed in.
            if (Util.isEmpty(data)) {
                continue;
            }
            Map<String, Object> extendParam = data.getExtendParam();
            LoggerContext loggerContext = new LoggerContext();
            // A preset log id is used only when it is positive; a missing, zero or negative value
            // leaves the id for the log component to assign.
            Long ebuilder_form_data_operate_log_id = Util.getLongValue(extendParam.get("ebuilder_form_data_operate_log_id"));
            if (Util.isNotEmpty(ebuilder_form_data_operate_log_id) && ebuilder_form_data_operate_log_id > 0) {
                loggerContext.setId(ebuilder_form_data_operate_log_id);
            }
            loggerContext.setModuleName("form");
            loggerContext.setFunctionName("data");
            loggerContext.setTargetId(Util.null2String(data.getId()));
            loggerContext.setGroupId("Data");
            // An explicit logFlag wins. Otherwise the cached value under the current trace id plus
            // "_logFlag" is used and then deleted, so only the first record in the trace that
            // reads it gets that link type. A null trace id becomes the text null in the key.
            if (Util.isNotEmpty(logFlag)) {
                loggerContext.setLink_type(logFlag);
            } else if (baseCache.containsKey("EBUILDER_FORM", CompletableFutureUtil.innerGetTraceId() + "_logFlag")) {
                loggerContext.setLink_type(Util.null2String((Object) baseCache.get("EBUILDER_FORM", CompletableFutureUtil.innerGetTraceId() + "_logFlag")));
                baseCache.del("EBUILDER_FORM", CompletableFutureUtil.innerGetTraceId() + "_logFlag");
            }
            loggerContext.setGroupNameLabel("DataMode");
            loggerContext.setOperator(user.getEmployeeId().toString());
            loggerContext.setOperatorName(user.getUsername());
            loggerContext.setTenant_key(user.getTenantKey());
            loggerContext.setOperateType(operatetype);
            loggerContext.setClientIp(clientIp);
            // Each known type gets a localized name from a label id and an interface name. Any
            // other type leaves both unset but is still logged.
            if ("insert".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212566L, languageId, tenantKey, "添加数据"));
                loggerContext.setInterfaceName("addData");
            } else if ("delete".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212576L, languageId, tenantKey, "删除数据"));
                loggerContext.setInterfaceName("deletedata");
            } else if ("update".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212586L, languageId, tenantKey, "更新数据"));
                loggerContext.setInterfaceName("updateData");
            } else if ("read".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212575L, languageId, tenantKey, "查看卡片"));
                loggerContext.setInterfaceName("getDetail");
            } else if ("batchEditValue".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212569L, languageId, tenantKey, "批量编辑"));
                loggerContext.setInterfaceName("batchEditValue");
            } else if ("recycle".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212585L, languageId, tenantKey, "还原数据"));
                loggerContext.setInterfaceName("recycle");
            } else if ("markread".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212589L, languageId, tenantKey, "标记为已读"));
                loggerContext.setInterfaceName("markDataRead");
            } else if ("buttonClick".equals(operatetype)) {
                // For button clicks the caller supplies the operation name and the action name
                // through extendParam instead of through a label.
                loggerContext.setOperateTypeName(Util.null2String(extendParam.get("operateTypeName")));
                loggerContext.setInterfaceName("buttonClick");
                // 动作名称
                loggerContext.setTargetName(Util.null2String(extendParam.get("targetName")));
            }
            loggerContexts.add(loggerContext);
        }
        // Sends the whole batch in one call, even when every record was skipped and the list is
        // empty.
        ebFormDataLogComponent.addDatalog(loggerContexts, formId, user);
    }

    /**
     * Passes no operation name, target name or client ip, but does forward the log id and the
     * flag.
     */
    public void operateLog(User user, String operatetype, String dataId, Long objId, Long dataOperateLogId, String logFlag) {
        operateLog(user, operatetype, dataId, null, null, null, objId, dataOperateLogId, logFlag);
    }

    /**
     * @param user
     * @param operatetype
     * @param dataId
     * @param objId
     * @param dataOperateLogId：用记录操作的流水号，可以通过这个将使用api更新的数据，跟最新的数据进行一次关联
     * @return void
     */
    public void operateLog(User user, String operatetype, String dataId, Long objId, Long dataOperateLogId) {
        // Same as the previous overload but with a null flag, so the cached flag may set the link
        // type.
        operateLog(user, operatetype, dataId, null, null, null, objId, dataOperateLogId);
    }

    public void operateLog(User user, String operatetype, String dataId, Long objId) {
        // Goes through the deprecated six-argument overload and from there to the full version
        // with a null ip, null log id and null flag.
        operateLog(user, operatetype, dataId, null, null, objId);
    }

    /**
     * desc 操作日志，本开放旧的接口，请使用新的接口带客户端ip地址
     *
     * @param user
     * @param operatetype
     * @param dataId
     * @param operateTypeName
     * @param targetName
     * @param objId
     * @return void
     */
    @Deprecated
    public void operateLog(User user, String operatetype, String dataId, String operateTypeName, String targetName, Long objId) {
        // Passes a null client ip and a null log id.
        operateLog(user, operatetype, dataId, operateTypeName, targetName, null, objId, null);
    }

    /**
     * desc: 日志记录
     *
     * @param user
     * @param operatetype
     * @param dataId
     * @param operateTypeName：自定义操作名称
     * @param targetName：动作名称
     * @param clientIp
     * @param objId
     * @return void
     */
    public void operateLog(User user, String operatetype, String dataId, String operateTypeName, String targetName, String clientIp, Long objId) {
        // No preset log id and no flag, so the id is assigned later and the link type may come
        // from the cache.
        operateLog(user, operatetype, dataId, operateTypeName, targetName, clientIp, objId, null);
    }

    /**
     * desc 记录单个操作的日志
     *
     * @param user
     * @param operatetype
     * @param dataId
     * @param operateTypeName
     * @param targetName
     * @param clientIp
     * @param objId
     * @param dataOperateLogId
     * @return void
     */
    public void operateLog(User user, String operatetype, String dataId, String operateTypeName, String targetName, String clientIp, Long objId, Long dataOperateLogId) {
        // A null flag here lets the cached per-trace flag decide the link type.
        operateLog(user, operatetype, dataId, operateTypeName, targetName, clientIp, objId, dataOperateLogId, null);
    }

    /**
     * Wraps one record as a single-item batch so that it follows the same rules as the batch path.
     */
    public void operateLog(User user, String operatetype, String dataId, String operateTypeName, String targetName, String clientIp, Long objId, Long dataOperateLogId, String logFlag) {
        Long dataIdLong = Util.getLongValue(dataId);
        Data data = FormDataCommonUtil.buildBaseData(objId, dataIdLong, dataIdLong);
        // Uses a new map when the built Data has no extend map, so the three puts below always
        // have a map to write to.
        Map<String, Object> extendParam = Util.emptyOr(data.getExtendParam(), Maps.newHashMap());
        // Null values are stored as well; a null log id later fails the positive check, so no id
        // is preset.
        extendParam.put("ebuilder_form_data_operate_log_id", dataOperateLogId);
        extendParam.put("operateTypeName", operateTypeName);
        extendParam.put("targetName", targetName);
        data.setExtendParam(extendParam);
        batchOperateLog(objId, clientIp, operatetype, Collections.singletonList(data), user, logFlag);
    }

    /**
     * Passes a null client ip.
     */
    public void batchOperateFlowLog(User user, String operatetype, List<String> flowIds, Long objId) {
        batchOperateFlowLog(user, operatetype, flowIds, null, objId);
    }

    /**
     * Flow entries set no group, no link type and no per-record options, and a null id in the list
     * is still logged as a target id.
     */
    public void batchOperateFlowLog(User user, String operatetype, List<String> flowIds, String clientIp, Long objId) {
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
        List<LoggerContext> loggerContexts = new ArrayList<>();
        for (String flowId : flowIds) {
            LoggerContext loggerContext = new LoggerContext();
            loggerContext.setModuleName("wfc");
            loggerContext.setFunctionName("common");
            loggerContext.setTargetId(flowId);
            loggerContext.setOperator(user.getEmployeeId().toString());
            loggerContext.setOperatorName(user.getUsername());
            loggerContext.setTenant_key(user.getTenantKey());
            loggerContext.setOperateType(operatetype);
            loggerContext.setClientIp(clientIp);
            // Only editFlow and read get a localized name and an interface name; any other type is
            // logged without them.
            if ("editFlow".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212578L, languageId, tenantKey, "修改了流程"));
                loggerContext.setInterfaceName("editFlow");
            } else if ("read".equals(operatetype)) {
                loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212572L, languageId, tenantKey, "查看了流程"));
                loggerContext.setInterfaceName("getDetail");
            }
            loggerContexts.add(loggerContext);
        }
        // One addDatalog call for all flow ids, keyed by objId.
        ebFormDataLogComponent.addDatalog(loggerContexts, objId, user);
    }

    @Deprecated
    public void operateFlowLog(User user, String operatetype, String dataId, Long objId) {
        // Passes a null client ip.
        operateFlowLog(user, operatetype, dataId, null, objId);
    }

    /**
     * Builds the same entry as batchOperateFlowLog does for a single id.
     */
    public void operateFlowLog(User user, String operatetype, String dataId, String clientIp, Long objId) {
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
        LoggerContext loggerContext = new LoggerContext();
        loggerContext.setModuleName("wfc");
        loggerContext.setFunctionName("common");
        loggerContext.setTargetId(dataId);
        loggerContext.setOperator(user.getEmployeeId().toString());
        loggerContext.setOperatorName(user.getUsername());
        loggerContext.setTenant_key(user.getTenantKey());
        loggerContext.setOperateType(operatetype);
        loggerContext.setClientIp(clientIp);
        if ("editFlow".equals(operatetype)) {
            loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212578L, languageId, tenantKey, "修改了流程"));
            loggerContext.setInterfaceName("editFlow");
        } else if ("read".equals(operatetype)) {
            loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212572L, languageId, tenantKey, "查看了流程"));
            loggerContext.setInterfaceName("getDetail");
        }
        ebFormDataLogComponent.addDatalog(Arrays.asList(loggerContext), objId, user);
    }
}
