/*
 * Translates operation-log rows into the current user's language and records new form log entries.
 * The three translating methods each read the tenant and language from the current user. They
 * change the given maps in place and return the same list. ebuilderOperateLogTransMethod first
 * loads the messages for every button-click row through getButtonId2Messagemap and then labels
 * each row. writeLog loads the target object and fills a LoggerContext, wrapping Boolean or
 * Collection values in maps, then hands it to the logger template; any exception is logged and not
 * rethrown.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.common.elog.annotation.ElogMethod;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.utils.OperateLogTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component with three injected DAOs or templates; the multilingual helpers used in
 * writeLog are inherited from MultilangSetService.
 */
@Slf4j
@Component
public class EbuilderLogUtil implements MultilangSetService {
    /**
     * Used only to batch-load buttons by id when building the button message map.
     */
    @Autowired
    private ButtonDao buttonDao;
    /**
     * Receives the finished LoggerContext at the end of writeLog.
     */
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    /**
     * Used only by writeLog to fetch the logged object by id and tenant.
     */
    @Autowired
    private ObjDao objDao;
    
    @ElogMethod("transLog")
    public List<Map> transLog(List<Map> list){
        // Tenant and language are resolved once per call, before the loop, and shared by every
        // row.
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());

        for(Map map : list){
            // Set to an empty string on every row, whatever it held before.
            map.put("modulenamespan", "");
            // 操作分组
            String groupnamelabel = Util.null2String(map.get("groupnamelabel"));
            // The chain stops at the first exact match, passing the original Chinese text as the
            // last argument; a group name not listed is left unchanged.
            if("表单".equals(groupnamelabel)){
                map.put("groupnamelabel", SystemEnv.getHtmlLabelName(54107 ,languageId, tenantKey,"表单"));
            }else if("表格".equals(groupnamelabel)){
                map.put("groupnamelabel", SystemEnv.getHtmlLabelName(55625 ,languageId, tenantKey,"表格"));
            }else if("权限".equals(groupnamelabel)){
                map.put("groupnamelabel", SystemEnv.getHtmlLabelName(56148 ,languageId, tenantKey,"权限"));
            }else if("按钮".equals(groupnamelabel)){
                map.put("groupnamelabel", SystemEnv.getHtmlLabelName(56343 ,languageId, tenantKey,"按钮"));
            }else if("CalendarMode".equals(groupnamelabel)){
                map.put("groupnamelabel", SystemEnv.getHtmlLabelName(55982 ,languageId, tenantKey,"日历视图"));
            }else if("AssociationMode".equals(groupnamelabel)){
                map.put("groupnamelabel", SystemEnv.getHtmlLabelName(56007 ,languageId, tenantKey,"关联"));
            }

            // 操作类型
            String operatetypename = Util.null2String(map.get("operatetypename"));
            // Matching uses the value read before any replacement, so at most one branch rewrites
            // the field per row, e.g. a row holding "删除表单" gets the text of label 61676.
            if ("新建表单".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(56297, languageId, tenantKey, "新建表单"));
            } else if ("更新表单".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(61675, languageId, tenantKey, "更新表单"));
            } else if ("复制表单".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(61677, languageId, tenantKey, "复制表单"));
            } else if ("删除表单".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(61676, languageId, tenantKey, "删除表单"));
            } else if ("新建表格".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(56726, languageId, tenantKey, "新建表格"));
            } else if ("新增权限".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(61757, languageId, tenantKey, "新增权限"));
            } else if ("删除权限".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65699, languageId, tenantKey, "删除权限"));
            } else if ("更新权限".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65700, languageId, tenantKey, "更新权限"));
            }else if ("默认新建".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65702, languageId, tenantKey, "默认新建"));
            }else if ("重命名".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(56250, languageId, tenantKey, "重命名"));
            }else if ("复制表格".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65703, languageId, tenantKey, "复制表格"));
            }else if ("新建或更新表格".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65705, languageId, tenantKey, "新建或更新表格"));
            }else if ("删除表格".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65706, languageId, tenantKey, "删除表格"));
            }else if ("保存表格排序".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65707, languageId, tenantKey, "保存表格排序"));
            }else if ("保存表格筛选条件".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65708, languageId, tenantKey, "保存表格筛选条件"));
            }else if ("按钮信息保存".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65709, languageId, tenantKey, "按钮信息保存"));
            }else if ("删除按钮数据".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65710, languageId, tenantKey, "删除按钮数据"));
            }else if ("更新按钮信息".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(65713, languageId, tenantKey, "更新按钮信息"));
            }else if ("日历视图保存".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(102367, languageId, tenantKey, "日历视图保存"));
            }else if ("保存日历筛选设置".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(102368, languageId, tenantKey, "保存日历筛选设置"));
            }else if ("更新日历视图".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(102369, languageId, tenantKey, "更新日历视图"));
            }else if ("删除日历".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(102370, languageId, tenantKey, "删除日历"));
            }else if ("新增或更新关联".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(102371, languageId, tenantKey, "新增或更新关联"));
            }else if ("启用或停用关联".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(102372, languageId, tenantKey, "启用或停用关联"));
            }else if ("删除关联".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(102373, languageId, tenantKey, "删除关联"));
            }else if ("保存表格条件".equals(operatetypename)) {
                map.put("operatetypename", SystemEnv.getHtmlLabelName(211603, languageId, tenantKey, "保存表格条件"));
            }

            // 兼容多语言字段逻辑
            if(Util.getLongValue(operatetypename,null) != null){
                map.put("operatetypename", SystemEnv.getHtmlLabelName(Util.getLongValue(operatetypename,null), languageId, tenantKey, ""));
            }
            
        }
        // The same list instance is returned, with its maps modified.
        return list;
    }
    
    // 字段转换
    @ElogMethod("transLogDetail")
    public List<Map> transLogDetail(List<Map> list){
        // Rewrites each row's valueschanges: every entry becomes a string and each known bracketed
        // field name is replaced by its translated label, brackets kept, e.g. "【名称】…" becomes "【"
        // + text of label 53866 + "】…".
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());

        for(Map map : list){
            List newvalueschanges = new ArrayList();
            // Entries may be any objects; each is turned into a string through Util.null2String
            // before replacing.
            List valueschanges = (List)map.get("valueschanges");
            for (int i = 0; i< valueschanges.size(); i++){
                String valuechange = Util.null2String(valueschanges.get(i));
                // String.replace substitutes every occurrence, and the label lookups run again for
                // each entry of each row.
                valuechange = valuechange.replace("【表单名称】", "【"+SystemEnv.getHtmlLabelName(56300 ,languageId, tenantKey,"表单名称")+"】");
                valuechange = valuechange.replace("【表单标题】", "【"+SystemEnv.getHtmlLabelName(56301 ,languageId, tenantKey,"表单标题")+"】");
                // 公共
                valuechange = valuechange.replace("【名称】", "【"+SystemEnv.getHtmlLabelName(53866 ,languageId, tenantKey,"名称")+"】");
                // 表格字段类型
                valuechange = valuechange.replace("【PC端显示列】", "【"+SystemEnv.getHtmlLabelName(65822 ,languageId, tenantKey,"PC端显示列")+"】");
                valuechange = valuechange.replace("【移动端显示列】", "【"+SystemEnv.getHtmlLabelName(65823 ,languageId, tenantKey,"移动端显示列")+"】");
                valuechange = valuechange.replace("【筛选字段】", "【"+SystemEnv.getHtmlLabelName(56051 ,languageId, tenantKey,"筛选字段")+"】");
                valuechange = valuechange.replace("【排序字段】", "【"+SystemEnv.getHtmlLabelName(53856 ,languageId, tenantKey,"排序字段")+"】");
                // 权限类型
                valuechange = valuechange.replace("【权限】", "【"+SystemEnv.getHtmlLabelName(56148 ,languageId, tenantKey,"权限")+"】");
                // 管理权限类型
                valuechange = valuechange.replace("【对象】", "【"+SystemEnv.getHtmlLabelName(54042 ,languageId, tenantKey,"对象")+"】");
                valuechange = valuechange.replace("【启用】", "【"+SystemEnv.getHtmlLabelName(54086 ,languageId, tenantKey,"启用")+"】");
                // 按钮类型
                valuechange = valuechange.replace("【按钮名称】", "【"+SystemEnv.getHtmlLabelName(56676 ,languageId, tenantKey,"按钮名称")+"】");
                valuechange = valuechange.replace("【显示位置】", "【"+SystemEnv.getHtmlLabelName(54603 ,languageId, tenantKey,"显示位置")+"】");

                // The new list keeps the original order and one entry per original entry.
                newvalueschanges.add(valuechange);
            }
            // The row's list is replaced under the same key rather than edited in place.
            map.put("valueschanges",newvalueschanges);

        }
        return list;
    }


    /**
     * Rows whose operatetype maps to an OperateLogTypeEnum get operatetypename and resultdesc set
     * to the same text; rows with an unknown type are skipped untouched.
     */
    @ElogMethod("ebuilderOperateLogTransMethod")
    public List<Map> ebuilderOperateLogTransMethod(List<Map> maps){
        // The initial value is replaced by the user's language before it is read.
        int languageId = 7;
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());


        // Button messages are fetched once for the whole list, so button-click rows cost one batch
        // query instead of one per row.
        Map<Long, String> buttonId2Messagemap = getButtonId2Messagemap(maps, user, tenantKey);
        for(Map map : maps){
            // E站操作类型
            String operatetype = Util.null2String(map.get("operatetype"));
            OperateLogTypeEnum operateLogTypeEnum = OperateLogTypeEnum.getOperateLogType(operatetype);
            if(operateLogTypeEnum == null){
                continue;
            }
            // Label text comes from the enum's label id, with its display name passed as the last
            // argument.
            String operatetypename = SystemEnv.getHtmlLabelName(operateLogTypeEnum.getLabelid(), languageId, operateLogTypeEnum.getDisplayName());
            // 单独处理按钮操作类型
            if(operateLogTypeEnum == OperateLogTypeEnum.buttonClick){
                Long buttonId = Util.getLongValue(Util.null2String(map.get("targetname")));
                operatetypename = Util.isEmpty(buttonId2Messagemap.get(buttonId))? operatetypename : buttonId2Messagemap.get(buttonId);
            }
            map.put("operatetypename", operatetypename);
            map.put("resultdesc", operatetypename);
        }
        return maps;

    }

    /**
     * Collects the ids of button-click rows, loads those buttons, and maps each button id to its
     * log message, translated when a log label id exists.
     */
    private Map<Long, String> getButtonId2Messagemap(List<Map> maps, User user, String tenantKey) {
        List<Long> buttonIdList = new ArrayList<>();
        for(Map map : maps){
            // targetname is read through the map returned by EbuilderDBUtil.getCaseInsensitiveMap,
            // while operatetype is read from the raw map.
            Map caseInsensitiveMap = EbuilderDBUtil.getCaseInsensitiveMap(map);
            String operatetype = Util.null2String(map.get("operatetype"));
            OperateLogTypeEnum operateLogTypeEnum = OperateLogTypeEnum.getOperateLogType(operatetype);
            // 单独处理按钮操作类型
            if(operateLogTypeEnum == OperateLogTypeEnum.buttonClick){
                Long buttonId = Util.getLongValue(Util.null2String(caseInsensitiveMap.get("targetname")));
                buttonIdList.add(buttonId);
            }
        }

        // The query is skipped when no row is a button click, giving an empty map; repeated ids
        // are passed to the DAO as collected.
        List<Button> buttonList = buttonIdList.size() > 0? buttonDao.getButtonsByIds(buttonIdList, tenantKey) : new ArrayList<>();
        Map<Long, String> buttonId2Messagemap = new HashMap<>();
        for(Button button : buttonList){
            Long logLabelId = button.getLogLabelId();
            // "-1" works as a marker: it stays when the button has no log label id, or when the
            // translation call returns it, and in both cases the raw log message is used.
            String operateTypeName = "-1";
            if (Util.isNotEmpty(logLabelId)) {
                // The language id is looked up again for every button from the user's employee id.
                operateTypeName = I18nMultilangsetUtil.replaceMultilangsetData(button.getLogMessage(), "ebuilder_form", "", I18nLanguageUtil.getLangId(user.getEmployeeId()), tenantKey, logLabelId);
            }
            if ("-1".equals(operateTypeName)) {
                operateTypeName = button.getLogMessage();
            }
            // Buttons with the same id overwrite one another, the last one in the returned list
            // winning.
            buttonId2Messagemap.put(button.getId(), operateTypeName);
        }
        return buttonId2Messagemap;
    }

    /**
     * Builds one log entry in module "form" for object objId, using the given names and group
     * data.
     */
    public void writeLog(Long objId, SimpleEmployee user, String functionName, String operateType, String operateTypeName, String groupId, String groupName, Object old, Object target){
        try {
            // The object is loaded first because its name becomes the log target name; a failure
            // here or later ends the method through the catch below.
            Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
            LoggerContext loggerContext = new LoggerContext();
            loggerContext.setModuleName("form");
            loggerContext.setFunctionName(functionName);
            loggerContext.setOperateType(operateType);
            loggerContext.setOperateTypeName(operateTypeName);
            loggerContext.setGroupId(groupId);
            loggerContext.setGroupNameLabel(groupName);
            // The target id is the object id as text, e.g. 42L gives "42".
            loggerContext.setTargetId(objId+ "");

            // A name that has been internationalized is resolved for the user's language through
            // the inherited helper; otherwise the stored object name is used.
            if(hasBeenInternationalized(obj.getObjNameLabelId())){
                loggerContext.setTargetName(replaceMultilangsetData(obj.getName(), "", user.getEmployeeId(), user.getTenantKey(), obj.getObjNameLabelId()));
            }else{
                loggerContext.setTargetName(obj.getObjName());
            }

            // Two Booleans become {"isOpen": value}, e.g. false and true give {isOpen=false} and
            // {isOpen=true}; if either value is a Collection, both are wrapped under "data", even
            // a non-collection partner; other values pass through unchanged.
            if(old instanceof Boolean && target instanceof Boolean){
                Map<String,Object> newDatas = new HashMap<>();
                Map<String,Object> oldDatas = new HashMap<>();
                oldDatas.put("isOpen", old);
                newDatas.put("isOpen", target);
                old = oldDatas;
                target = newDatas;
            }else if(old instanceof Collection || target instanceof Collection){
                Map<String,Object> oldDatas = new HashMap<>();
                Map<String,Object> newDatas = new HashMap<>();
                oldDatas.put("data", old);
                newDatas.put("data", target);
                old = oldDatas;
                target = newDatas;
            }
            loggerContext.setOldValues(old);
            loggerContext.setNewValues(target);
            
            // Writing is the last step, so a failure anywhere above means nothing is written.
            ebuilderLoggerTemplate.write(loggerContext);

        }catch (Exception e){
            // The exception is only logged, so callers of writeLog never see a failure.
            log.error("保存日志异常", e);
        }
    }
}
