/*
 * Stores custom tip settings and works out a tip's count in one of three ways. The three ways are
 * a Java action run through CustomJavaCodeRun, a SQL query on the local database or an external
 * data source, or a custom API configuration evaluated by EbuilderConditionUtil. Read methods pass
 * what they return through tipsEncryptUtil.encryptSql, and save passes its input through
 * decryptSql. Each execute method starts from a map whose tipsCount is "0" and uses "-1" to mark a
 * failure. For SQL tips, compileSql first fills in system variables; then the local path binds the
 * remaining values as indexed parameters, while the external path inlines them as escaped
 * literals. checkTipsSql dry-runs a SQL on the same two paths.
 */
package com.zalmevel.ebuilder.form.sdk.tips.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.service.HrmCommonEmployeePlusService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.request.tips.CustomTipsRequest;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.common.customjavacode.CustomJavaCodeRun;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.tips.dao.CustomTipsDao;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.sdk.tips.utils.TipsEncryptUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.logging.log4j.util.Base64Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AopClass
public class CustomTipsServiceImpl implements CustomTipsService {

    @Autowired
    private CustomTipsDao customTipsDao;
    @Autowired
    private TipsEncryptUtil tipsEncryptUtil;
    @Autowired
    private FormUtil formUtil;
    /**
     * Used only by externalDatabaseSql to run Base64-encoded SQL against an external data source
     * group.
     */
    @Autowired
    private DataSetService dsSetService;
    /**
     * Used only by compileSql to resolve $SubcompanyId$ for the current employee.
     */
    @Autowired
    private HrmCommonEmployeePlusService hrmCommonEmployeePlusService;

    /**
     * Turns a stored custom API configuration into a ConditionTreeDto whose condition string
     * carries the API result.
     */
    @Autowired
    private EbuilderConditionUtil ebuilderConditionUtil;

    private static final Logger log = LoggerFactory.getLogger(CustomTipsServiceImpl.class);

    /**
     * Inserts a new tip. A missing id is taken from IdGenerator, and a null tipsSql becomes ""
     * before the DAO call.
     */
    @Override
    public void create(CustomTips customTips){
        if(customTips == null){
            return;
        }
        if (customTips.getId() == null){
            Long id = IdGenerator.generate();
            customTips.setId(id);
        }
        if (customTips.getTipsSql() == null){
            customTips.setTipsSql("");
        }
        this.customTipsDao.create(customTips);
    }

    /**
     * Returns the DAO's affected-row count, or 0 without calling the DAO when the object or its id
     * is null. Like create, it turns a null tipsSql into "".
     */
    @Override
    public int updateById(CustomTips customTips){
        if (customTips != null && customTips.getId() != null){
            if (customTips.getTipsSql() == null){
                customTips.setTipsSql("");
            }
            int count = this.customTipsDao.updateById(customTips);
            return count;
        }
        return 0;
    }

    /**
     * Chooses insert or update by id: with no id the tip gets a createTime and goes through
     * create, otherwise it gets an updateTime and goes through updateById.
     */
    @Override
    public void save(CustomTips customTips) {
        Timestamp currentTime = DateUtils.getCurrentTimestamp();
        // The reassignment matters because the object returned by decryptSql, not the argument, is
        // what create or updateById stores.
        customTips = tipsEncryptUtil.decryptSql(customTips);
        if (customTips.getId() == null){
            customTips.setCreateTime(currentTime);
            this.create(customTips);
        }else{
            customTips.setUpdateTime(currentTime);
            this.updateById(customTips);
        }
    }

    /**
     * A null id returns null without a DAO call; otherwise the row is passed through encryptSql
     * before it is returned.
     */
    @Override
    public CustomTips getTipsById(Long tipsId, String tenantKey) {
        if (tipsId == null){
            return null;
        }
        CustomTips customTips = customTipsDao.getTipsById(tipsId, tenantKey);
        customTips = tipsEncryptUtil.encryptSql(customTips);
        return customTips;
    }

    /**
     * Same as getTipsById but looks the tip up by its target id.
     */
    @Override
    public CustomTips getTipsBytargetId(Long targetId, String tenantKey) {
        if (targetId == null){
            return null;
        }
        CustomTips customTips = customTipsDao.getTipsBytargetId(targetId, tenantKey);
        customTips = tipsEncryptUtil.encryptSql(customTips);
        return customTips;
    }

    @Override
    public CustomTips getSimpleTipsBytargetId(Long targetId, String tenantKey) {
        // Builds on getTipsBytargetId, then clears both the SQL and the action path so neither is
        // returned to the caller.
        CustomTips customTips = this.getTipsBytargetId(targetId, tenantKey);
        if (customTips != null){
            //简单的，不需要返回sql
            customTips.setTipsSql(null);
            customTips.setTipsAction(null);
        }
        return customTips;
    }

    @Override
    public Object executeActionTips(CustomTipsRequest customTipsRequest,SimpleEmployee user,String eteamsId){
        Long tipsId = customTipsRequest.getTipsId();
        CustomTips customTips = this.getTipsById(tipsId,user.getTenantKey());
        // A missing tip and a disabled tip raise the same AppException code 156848 before any
        // other work.
        if(customTips == null || !customTips.isTipsEnable()){
            throw new AppException("自定义提示不存在或以关闭！",156848L);
        }
        //接口路径
        String interfacePath = customTips.getTipsAction();
        Map<String,Object> retMap = new HashMap<>();
        retMap.put("tipsCount","0");
        // With no action path configured, the default {tipsCount: "0"} is returned.
        if ( StringUtils.isEmpty(interfacePath) ) {
            return retMap;
        }
        // Context handed to the action: the request's ids, its form field data, the current user
        // and eteamsId.
        Map<String,Object> customMap = new HashMap<>();
        customMap.put("dataId",customTipsRequest.getDataId());
        customMap.put("objId",customTipsRequest.getObjId());
        customMap.put("formDataId",customTipsRequest.getFormDataId());
        customMap.put("tipsId",tipsId);
        customMap.put("formFieldData",customTipsRequest.getFormFieldData());
        customMap.put("currentUser",user);
        customMap.put("eteamsId",eteamsId);

        try{
            Object result =  CustomJavaCodeRun.run(interfacePath,customMap);
            // A Map result replaces retMap entirely, so the caller sees only the keys the action
            // returned. Any other result, including null, leaves the default tipsCount "0".
            if(result != null && result instanceof Map){
                retMap = (Map<String,Object>) result;
            }
        }catch (Exception e){
            // On any exception the default map is kept and tipsCount becomes "-1".
            log.error("自定义提示-Action执行失败：{}",e);
            retMap.put("tipsCount","-1");
        }

        return retMap;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String,Object> executeSqlTips(CustomTipsRequest customTipsRequest,SimpleEmployee user) {
        Long tipsId = customTipsRequest.getTipsId();
        // Reads straight from the DAO rather than through getTipsById, so the SQL used here is not
        // passed through encryptSql.
        CustomTips customTips = customTipsDao.getTipsById(tipsId, user.getTenantKey());
        if (customTips == null || !customTips.isTipsEnable()) {
            throw new AppException("自定义提示不存在或以关闭！",156848L);
        }
        String sql = customTips.getTipsSql();
        Map<String,Object> result = new HashMap<>();
        result.put("tipsCount","0");
        if (StringUtils.isEmpty(sql)) {
            return result;
        }
        // System variables are replaced first; the helpers below then handle request, URL and
        // stored form values.
        sql = compileSql(customTipsRequest, sql, user);

        try {
            Object obj = null;
            Long databaseTarget = customTips.getDatabaseTarget();
            // A databaseTarget of null or -1 selects the local database; any other value is an
            // external group id, for example 7 is sent as group "7". The compiled SQL is written
            // back into customTips because both helpers read it from there.
            if (databaseTarget != null && databaseTarget != -1L) {
                customTips.setTipsSql(sql);
                obj = executeExternalDatabase(customTipsRequest, customTips, user);
            } else {
                customTips.setTipsSql(sql);
                obj = executeLocalDatabase(customTipsRequest, customTips, user);
            }
            // The helper's result is stored as text; a null result keeps "0".
            if (obj != null) {
                result.put("tipsCount",obj.toString());
            }
        } catch (Exception e) {
            // Failures do not throw. They return tipsCount "-1" with the compiled SQL and an error
            // text, which is the cause's message when there is one. For an external "FAIL" status,
            // that cause carries the data source message.
            log.error("自定义提示-sql执行失败：{}",e);
            result.put("tipsCount","-1");
            result.put("sql",sql);
            result.put("error",e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
        }
        return result;
    }
    /**
     * Checks a tip's SQL without reading data. It returns "" when there is no SQL or when the
     * trial run succeeds, and throws AppException otherwise.
     */
    @Override
    @Transactional(readOnly = true)
    public String checkTipsSql(CustomTips customTips,SimpleEmployee user) {
        if (customTips == null) {
            return "";
        }
        customTips = tipsEncryptUtil.decryptSql(customTips);
        String sql = customTips.getTipsSql();
        if (StringUtils.isEmpty(sql)) {
            return "";
        }
        //验证select开头
        String upSql = sql.toUpperCase();
        // After upper-casing, "SELECT " with its trailing space must sit at position 0. So leading
        // whitespace, or SELECT followed by a newline, is rejected with code 156849.
        if(upSql.indexOf("SELECT ") != 0){
            throw new AppException("仅允许查询sql！", 156849L);
        }
        //验证是否包含 tenant_key=$TENANTKEY$
        String tenantKeyCondition = "TENANT_KEY=$TENANTKEY$";
        // All whitespace is stripped and case ignored, so "tenant_key = $tenantKey$" passes this
        // check just as "TENANT_KEY=$TENANTKEY$" does.
        String trimmedSql = upSql.replaceAll("\\s","");
        if (!trimmedSql.contains(tenantKeyCondition)) {
            throw new AppException("sql中必须包含“tenant_key=$tenantKey$”条件！", 159789L);
        }
        //变量替换为默认值
        sql = sql.replaceAll("\\$DataId\\$", "0");
        // These replacements are case-sensitive, unlike the checks above. For example $TENANTKEY$
        // is not caught here and falls to the catch-all rule below, which turns it into ''. System
        // variables are handled before the catch-all so they keep their specific defaults.
        sql = sql.replaceAll("\\$FormDataId\\$", "0");
        sql = sql.replaceAll("\\$date\\$", "'1970-01-01'");
        sql = sql.replaceAll("\\$UserId\\$", "0");
        sql = sql.replaceAll("\\$DepartmentId\\$", "0");
        sql = sql.replaceAll("\\$SubcompanyId\\$", "0");
        sql = sql.replaceAll("\\$tenantKey\\$", "'tenantKey'");
        //其余$字段名$变量替换为空字符串
        sql = sql.replaceAll("\\$([a-zA-Z|\\d|\\w]+)\\$", "''");
        //PARM(参数名)替换为空字符串
        sql = sql.replaceAll("PARM\\(([a-zA-Z|\\d|\\w]+)\\)", "''");
        //1=2不查询数据，仅验证sql可执行
        sql =  "select 1 from (" +sql +") t where 1=2";
        // At this point "select count(1) from t where tenant_key=$tenantKey$ and f=$Name$" has
        // become "select 1 from (select count(1) from t where tenant_key='tenantKey' and f='') t
        // where 1=2". This parses and runs but returns no rows.
        String error = "";
        try {
            Long databaseTarget = customTips.getDatabaseTarget();
            // Uses the same local/external choice as executeSqlTips. externalDatabaseSql's return
            // value is ignored here; only whether it throws matters.
            if (databaseTarget != null && databaseTarget != -1L) {
                externalDatabaseSql(sql,databaseTarget);
            } else {
                customTipsDao.executeCustomerSql(sql,null);
            }
        }catch (Exception e){
            // The message is built from localized labels. The database's own text is added only
            // when the exception has a cause; otherwise the exception is logged and the message
            // holds only the closing note. Either way an AppException is thrown, so a successful
            // check always returns "".
            String tis = SystemEnv.getHtmlLabelName(190508L,"解析")+"sql"+ SystemEnv.getHtmlLabelName(190509L,"存在错误") +"：";
            if(e.getCause() != null){
                error = tis + e.getCause().getMessage();
            }else{
                log.error("自定义提示-sql验证执行失败：{}",e);
            }
            error += "；\n" + SystemEnv.getHtmlLabelName(190510L,"验证错误仅供参考") + "，" + SystemEnv.getHtmlLabelName(190511L,"具体以实际前台运行为准") + "！";
            throw new AppException(error);
        }
        return error;
    }

    /**
     * 替换sql中的系统变量
     *
     * @param customTipsRequest
     * @param sql
     * @param user
     *@return String
     */
    private String compileSql(CustomTipsRequest customTipsRequest, String sql, SimpleEmployee user) {
        // 赋值当前操作时的日期，用于sql条件SQL日期条件，如：CXRQ>$date$,值为当前日期
        Date currentTime = new Date();
        // Replaces only the system tokens, matching case exactly. Other $name$ and PARM(name)
        // tokens are left for the executor helpers. $date$ becomes the current day as a quoted
        // yyyy-MM-dd literal, and $tenantKey$ becomes the quoted tenant key.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String userId = String.valueOf(user.getId());
        String departmentId = String.valueOf(user.getDepartment().getId());
        String date = formatter.format(currentTime);
        String tenantKey = user.getTenantKey();
        String dataId = customTipsRequest.getDataId();
        String formDataId = customTipsRequest.getFormDataId();
        // Looked up on every call through the HRM service using the employee id and tenant key.
        Long companyId = this.hrmCommonEmployeePlusService.getSubcompanyIdByEmployeeId(user.getId(),user.getTenantKey());
        String subcompanyId = String.valueOf(companyId);
        if(StringUtils.isEmpty(userId) ){
            userId = "0";
        }
        if(StringUtils.isEmpty(departmentId)){
            departmentId = "0";
        }
        if(StringUtils.isEmpty(subcompanyId)){
            subcompanyId = "0";
        }
        // Ids from the request must be all digits or they become "0", for example "12a" gives 0.
        // This keeps non-numeric text out of the SQL.
        if(StringUtils.isEmpty(dataId) || !dataId.matches("\\d+")){
            dataId = "0";
        }
        if(StringUtils.isEmpty(formDataId) || !formDataId.matches("\\d+")){
            formDataId = "0";
        }
        sql = sql.replaceAll("\\$DataId\\$", dataId);
        sql = sql.replaceAll("\\$FormDataId\\$", formDataId);
        sql = sql.replaceAll("\\$UserId\\$", userId);
        sql = sql.replaceAll("\\$DepartmentId\\$", departmentId);
        sql = sql.replaceAll("\\$SubcompanyId\\$", subcompanyId);
        sql = sql.replaceAll("\\$date\\$", "'" + date + "'");
        sql = sql.replaceAll("\\$tenantKey\\$", "'" + tenantKey + "'");
        return sql;
    }

    /** 
     * 执行本地数据库sql，变量以参数方式传入
     *
     * @param customTipsRequest 
     * @param customTips
     * @param user
     *@return Object
     */
    private Object executeLocalDatabase(CustomTipsRequest customTipsRequest, CustomTips customTips, SimpleEmployee user) {
        // Turns the remaining tokens into bound parameters. Each non-null value is appended to
        // params and its token replaced by a placeholder naming that value's index, so the SQL and
        // the list stay aligned.
        String sql = customTips.getTipsSql();

        List<Object> params = new ArrayList<>();
        // The quoted brace makes MessageFormat output a literal "{", so index 0 renders as
        // "#{params[0]}" and index 1 as "#{params[1]}".
        MessageFormat mf = new MessageFormat("#'{'params[{0}]}");
        int parIndex = 0;

        // 传参赋值，用于sql条件SQL字段条件，如：SL> $SL$,前台传$SL$=10 最终生成结果为：SL> 10
        Map<String, Object> formFieldData = customTipsRequest.getFormFieldData();
        if (formFieldData != null) {
            // Sources are applied in order: request fields, then PARM values, then stored form
            // data. A token is gone once replaced, so an earlier source wins for the same name.
            // The later value is still appended at its own index, so no index shifts. Example:
            // {SL: 10} on "SL > $SL$" gives "SL > #{params[0]}" with params [10].
            for (String key : formFieldData.keySet()) {
                Object value = formFieldData.get(key);
                String keyPattern = ("\\$" + key + "\\$");
                // 非空参数才进行替换值
                if (value != null) {
                    String param = mf.format(new Object[] { parIndex + "" });
                    sql = sql.replaceAll(keyPattern, param);
                    params.add(value);
                    parIndex++;
                }
            }
        }

        // url参数赋值，替换sql中的PARM(参数名)
        Map<String, Object> parm = customTipsRequest.getParm();
        if (parm != null) {
            for (String key : parm.keySet()) {
                Object value = parm.get(key);
                String urlparm = ("PARM\\(" + key + "\\)");
                // 非空参数才进行替换值
                if (value != null) {
                    String param = mf.format(new Object[] { parIndex + "" });
                    sql = sql.replaceAll(urlparm, param);
                    params.add(value);
                    parIndex++;
                }
            }
        }

        // 表单数据赋值：按表单数据id取字段值，替换sql中的$字段名$
        String formDataId = customTipsRequest.getFormDataId();
        if (StringUtils.isNotBlank(formDataId) && formDataId.matches("\\d+")) {
            // Stored form values are used only when formDataId is all digits; they fill whatever
            // tokens are still left.
            Map<String, String> formdata = this.formUtil.getFormdataMapByDfId(new Long(formDataId),null,user);
            if (formdata != null) {
                for (String key : formdata.keySet()) {
                    String value = formdata.get(key);
                    String keyPattern = ("\\$" + key + "\\$");
                    // 非空参数才进行替换值
                    if (value != null) {
                        String param = mf.format(new Object[] { parIndex + "" });
                        sql = sql.replaceAll(keyPattern, param);
                        params.add(value);
                        parIndex++;
                    }
                }
            }
        }

        // The DAO receives the SQL together with the params list whose positions the placeholders
        // name.
        Object obj = this.customTipsDao.executeCustomerSql(sql, params);
        return obj;
    }

    /**
     * 执行外部数据库sql
     *
     * @param customTipsRequest 
     * @param customTips
     * @param user
     *@return Object
     */
    private Object executeExternalDatabase(CustomTipsRequest customTipsRequest, CustomTips customTips,SimpleEmployee user) {
        // Uses the same three sources in the same order as the local path. Here each value is
        // written inline as a single-quoted literal after SecurityUtil.ecodeForSql, because the
        // external path passes only a SQL string.
        String sql = customTips.getTipsSql();
        //sql方式参数 替换：$key$
        Map<String,Object> formFieldData = customTipsRequest.getFormFieldData();
        if(formFieldData != null){
            for(String key:formFieldData.keySet()){
                Object value = formFieldData.get(key);
                String keyPattern = ("\\$"+key+"\\$");
                //非空参数才进行替换值
                if (value != null) {
                    // Matcher.quoteReplacement stops any $ or \ in the value from being read by
                    // replaceAll as a group reference. For example the value 10 becomes '10'.
                    sql = sql.replaceAll(keyPattern, Matcher.quoteReplacement("'"+SecurityUtil.ecodeForSql(value.toString())+"'"));
                }
            }
        }
        //URL方式
        Map<String,Object> parm = customTipsRequest.getParm();
        if(parm != null){
            for(String key:parm.keySet()){
                Object value = parm.get(key);
                String urlparm = ("PARM\\("+key+"\\)");
                //非空参数才进行替换值
                if (value != null) {
                    sql = sql.replaceAll(urlparm, Matcher.quoteReplacement("'"+SecurityUtil.ecodeForSql(value.toString())+"'"));
                }
            }
        }
        //表单数据赋值：按表单数据id取字段值，替换sql中的$字段名$
        String formDataId = customTipsRequest.getFormDataId();
        if(StringUtils.isNotBlank(formDataId) && formDataId.matches("\\d+")){
            Map<String,String> formdata = this.formUtil.getFormdataMapByDfId(new Long(formDataId),null,user);
            if(formdata != null){
                for(String key:formdata.keySet()){
                    String value = formdata.get(key);
                    String keyPattern = ("\\$"+key+"\\$");
                    //非空参数才进行替换值
                    if (value != null) {
                        sql = sql.replaceAll(keyPattern, Matcher.quoteReplacement("'"+SecurityUtil.ecodeForSql(value.toString())+"'"));
                    }
                }
            }
        }

        Object data =  externalDatabaseSql(sql,customTips.getDatabaseTarget());

        return data;
    }

    /**
     * 执行外部数据库查询
     *
     * @param sql
     * @param databaseTarget
     *@return Object
     */
    private Object externalDatabaseSql(String sql, Long databaseTarget) {
        // Returns "0" without a query when there is no SQL or no target.
        if(StringUtils.isEmpty(sql) || databaseTarget == null){
            return "0";
        }

        // The SQL is sent Base64-encoded in an EXTERNAL ExecuteSqlEntity, with the target id as
        // the group id.
        sql = Base64Util.encode(sql);
        ExecuteSqlEntity sqlEntity = new ExecuteSqlEntity();
        sqlEntity.setSourceType(SourceType.EXTERNAL);
        sqlEntity.setGroupId(String.valueOf(databaseTarget));
        sqlEntity.setSql(sql);
        Map<String,Object> dataSource = this.dsSetService.executeForQuery(sqlEntity);
        String status = String.valueOf(dataSource.get("status"));
        String message = String.valueOf(dataSource.get("message"));
        String count = String.valueOf(dataSource.get("count"));
        List<Map<String,Object>> records = (List<Map<String, Object>>) dataSource.get("records");
        // A "FAIL" status becomes an AppException whose cause carries the service message, which
        // executeSqlTips and checkTipsSql then report.
        if("FAIL".equals(status)){
            throw new AppException(new Throwable(message));
        }
        if("0".equals(count)){
            return "0";
        }
        // Only a result of one row with one column yields a count, for example records [{cnt=5}]
        // gives "5". A count of "0", zero or several rows, or several columns all give "0".
        if(records != null && records.size() == 1){
            Map<String,Object> data = records.get(0);
            //只返回一列
            if(data != null && data.keySet().size() == 1){
                //长度为1，取该值
                Map.Entry<String,Object> entry = data.entrySet().iterator().next();
                String tipsCount = String.valueOf(entry.getValue());
                // An empty value is reported as "0".
                if(StringUtils.isEmpty(tipsCount)){
                    tipsCount = "0";
                }
                return tipsCount;
            }else{
                log.info("******外部数据源，自定义sql 返回空或多列数据！！");
                return "0";
            }
        }else{
            log.info("******外部数据源，自定义sql 返回空或多条数据！！");
            return "0";
        }
    }

    @Override
    public Object executeCustomApiTips(CustomTipsRequest customTipsRequest,String eteamsId,SimpleEmployee user){
        Long tipsId = customTipsRequest.getTipsId();
        CustomTips customTips = this.getTipsById(tipsId,user.getTenantKey());
        if(customTips == null || !customTips.isTipsEnable()){
            throw new AppException("自定义提示不存在或以关闭！",156848L);
        }
        //自定义接口配置
        String customApiStr = customTips.getTipsCustomApi();
        Map<String,Object> retMap = new HashMap<>();
        retMap.put("tipsCount","0");
        if(StringUtils.isEmpty(customApiStr)){
            return retMap;
        }

        // The context is serialized to JSON and offered under the key "customMap". The url
        // parameter appended below carries the matching "{customMap}" value.
        Map<String, String> customParams = new HashMap<>();
        Map<String,Object> customMap = new HashMap<>();
        customMap.put("dataId",customTipsRequest.getDataId());
        customMap.put("objId",customTipsRequest.getObjId());
        customMap.put("formDataId",customTipsRequest.getFormDataId());
        customMap.put("tipsId",tipsId);
        customMap.put("currentUser",user);
        customMap.put("eteamsId",eteamsId);
        String customMapStr = JSONObject.toJSONString(customMap);
        customParams.put("customMap",customMapStr);

        try{
            // The configuration must hold data.urlParams as a list. A missing level throws inside
            // this try and yields tipsCount "-1".
            Map<String,Object> customApiMap = (Map<String,Object>)JSONUtil.parse(customApiStr, Map.class);
            Map<String,Object> customApiDataMap = (Map<String,Object>)customApiMap.get("data");
            List<Map<String,Object>> customApiUrlParamsMap = (List<Map<String, Object>>) customApiDataMap.get("urlParams");
            Map<String,Object> customParamsMap = new HashMap<>();
            customParamsMap.put("name","customMap");
            customParamsMap.put("value","{customMap}");
            customApiUrlParamsMap.add(customParamsMap);

            ConditionTreeDto conditionTreeDto = this.ebuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(customApiMap,customParams);
            String filterConditionType = Util.null2String(conditionTreeDto.getFilterConditionType());
            //filterConditionType为-1或2时取接口返回结果
            if((Util.isNotEmpty(filterConditionType) && filterConditionType.equals("-1")) || filterConditionType.equals("2")){
                // Only filterConditionType "-1" or "2" uses the API result. The condition string
                // is parsed as JSON and merged over retMap, so a returned tipsCount overrides the
                // default "0"; any other type keeps "0".
                String resultStr = conditionTreeDto.getConditionStr();
                log.info("自定义接口提示结果：{}",resultStr);
                if(StringUtils.isNotBlank(resultStr)){
                    Map<String,Object> resultMap = (Map<String, Object>) JSONUtil.parse(resultStr, Map.class);
                    retMap.putAll(resultMap);
                }
            }
        }catch (Exception e){
            log.error("自定义提示-自定义接口执行失败：{}",e);
            retMap.put("tipsCount","-1");
        }

        return retMap;
    }

    /**
     * Same as the three-argument form with a null eteamsId.
     */
    @Override
    public Object executeCustomApiTips(CustomTipsRequest customTipsRequest,SimpleEmployee user){
        return this.executeCustomApiTips(customTipsRequest,null,user);
    }

    @Override
    public List<CustomTips> getTipsBytargetIds(List<Long> targetIds , String tenantKey) {
        // An empty id list returns null without a query; otherwise each returned tip is passed to
        // encryptSql in turn.
        if (Util.isEmpty(targetIds)){
            return null;
        }
        List<CustomTips> customTips = customTipsDao.getTipsBytargetIds(targetIds,tenantKey);
        if (Util.isNotEmpty(customTips)){
            for (CustomTips customTip : customTips) {
                customTip = tipsEncryptUtil.encryptSql(customTip);
            }
        }
        return customTips;
    }
}
