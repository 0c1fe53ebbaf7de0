package com.zalmevel.ebuilder.form.base.utils.right;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.SearchParamUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RightUtil {


    @Autowired
    private VirtualFormUtil virtualFormUtil;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private RightSqlDao rightSqlDao;
    @Autowired
    private ConditionEditorDao conditionEditorDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * 共享数据的空值特殊处理
     */
    private static void shareTableSwitchNullWhere(StringBuilder filterSqlWhere, String conditionType, String fieldId) {
        filterSqlWhere.append(conditionType)
                .append(" (not exists( select 1 from ")
                .append("( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id FROM formdata_detail ")
                .append("LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details WHERE FORMDATA_DETAIL.FIELD_ID = ")
                .append(fieldId).append(") d0 where d0.FORM_DATA=ebdf_data.form_data_id)")
                .append(" or exists( select 1 from ")
                .append("( select FORMDATA_DETAIL.FORM_DATA, FORMDATA_DETAIL.data_index, FORMDATA_DETAIL.sub_form_id FROM formdata_detail ")
                .append("LEFT JOIN formdata_option ON formdata_detail.id = formdata_option.data_details WHERE FORMDATA_DETAIL.FIELD_ID = ").append(fieldId)
                .append(" and (FORMDATA_DETAIL.CONTENT = '0' or FORMDATA_DETAIL.CONTENT is null)) d0 where d0.FORM_DATA=ebdf_data.form_data_id)")
                .append(")");
    }

    /**
     * 构建组加载中的自定义过滤
     */
    public Map<String, Object> getGroupCustomParams(Map<String, Object> params, String tenantKey, Long listId) {
        Map<String, Object> groupCustomParams = new HashMap<>();
        List<ListFilter> groupCustomList = rightSqlDao.getGroupCustomByListId(listId, tenantKey);
        if (Util.isEmpty(groupCustomList)) {
            return groupCustomParams;
        }
        List<String> groupCustomIds = groupCustomList.stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        Map<String, Object> commonSearchFields = SearchParamUtil.getCommonSearchFields(params);
        groupCustomParams = commonSearchFields.entrySet().stream().
                filter(e -> StringUtils.toString(e.getKey()).startsWith("GroupCustom") && groupCustomIds.contains(e.getKey().replace("GroupCustom_", "")))
                .collect(Collectors.toMap(e -> e.getKey().replace("GroupCustom_", ""), Map.Entry::getValue));

        groupCustomParams.putAll(params.entrySet().stream().
                filter(e -> StringUtils.toString(e.getKey()).startsWith("GroupCustom") && groupCustomIds.contains(e.getKey().replace("GroupCustom_", "")))
                .collect(Collectors.toMap(e -> e.getKey().replace("GroupCustom_", ""), Map.Entry::getValue)));
        return groupCustomParams;
    }


    public List<ListGroupSet> getGroupCustomSets(Map<String, Object> groupCustomParams, String tenantKey) {
        List<ListGroupSet> groupCustomSets = new ArrayList<>();
        if (Util.isEmpty(groupCustomParams)) {
            return groupCustomSets;
        }
        groupCustomSets = rightSqlDao.getByGroupIds(groupCustomParams.keySet().stream().map(Util::getLongValue).collect(Collectors.toList()), tenantKey);
        return groupCustomSets;
    }

    public List<ListGroupSet> getGroupCustomSets(Long listId, String tenantKey) {
        return rightSqlDao.getListGroupSetByListId(listId, tenantKey);
    }

    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listId)",
            index = "{'isOpenChildList:',#listId,#tenantKey,#isMobile}", expireTime = 3600 * 4, tableNames = "ebdf_list", cacheModule = "EBUILDER_FORM", depict = "判断表格是否开启上下级列表")
    public boolean isOpenChildList(Long listId, String tenantKey, String isMobile) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
        return isOpenChildList(listInfo, tenantKey, isMobile);
    }

    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listInfo.id)",
            index = "{'isOpenChildList:',#listInfo.id,#tenantKey,#isMobile}", expireTime = 3600 * 4, tableNames = "ebdf_list", cacheModule = "EBUILDER_FORM", depict = "判断表格是否开启上下级列表")
    public boolean isOpenChildList(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, String tenantKey, String isMobile) {
        boolean flag = false;
        Integer openChildList = listInfo.getOpenChildList();
        String listModeType = Util.null2String(listInfo.getListModeType());
        Long supField = listInfo.getSupField();
        if (openChildList!=null  && openChildList == 1 && !"1".equals(isMobile) && supField != null && supField > 0 && !"3".equals(listModeType)) {
            fieldPublicDao.getFieldByIdMap(supField, tenantKey);
            Field field = fieldPublicDao.getFieldById(supField, tenantKey);
            if(field == null){
                return false;
            }
            if(field.getDeleteType()!= 0){
                return false;
            }
            flag = true;
        }
        return flag;
    }


    public String getChildListSql(String listId, Map<String, Object> params, String tenantKey, String list,
                                  List<Map<String, Object>> paramsMap, Virtualform virtualform) {


        String tableuid = Util.null2String(params.get("tableuid"));
        String sqlWhere = " ";
        String preFix = "ebdf_data";
        if (!params.containsKey("supField")) {
            return sqlWhere;
        }
        long supField = Util.getLongValue(Util.null2String(params.get("supField")), 0l);
        String openChild = StringUtils.toString(params.get("openChild"));
        String parentId = Util.null2String(params.get("parentId"));
        String parentIds = Arrays.stream(parentId.split(",")).map(s -> "'" + s.replace("'", "''") + "'").collect(Collectors.joining(","));
        Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(supField, tenantKey);

        String number = StringUtils.toString(fieldById.get("number"));
        String fieldName = StringUtils.toString(fieldById.get("fieldName"));
        if (!"0".equals(number)) {
            fieldName = "field_" + number;
        }
        if ("1".equals(openChild)) {
            //获取子级
            String sqlStr = " AND ('ChildListSql' = 'ChildListSql' AND  %s.%s in ( %s ) AND 'ChildListSql' = 'ChildListSql')";
            sqlWhere = String.format(sqlStr, preFix, fieldName, parentIds);
        } else {
            //获取上级
            sqlWhere = " AND (" + preFix + "." + fieldName + " IS NULL OR " + preFix + "." + fieldName + "='')";
            //把上级查询条件放入参数并缓存
            params.put("childSql", sqlWhere);
            baseCache.set("EBUILDER_FORM", "SPLIT_TABLE_KEY", tableuid + "_childList", sqlWhere, 360);
        }
        return sqlWhere;

    }

    private String getChildListSqlByIds(ArrayList<Long> idList, Long objId, String fieldName, String tenantKey) {
        String sql = "select a.id from ebdf_data a where a.id in (";
        for (Long id : idList) {
            sql += id + ",";
        }
        if (sql.endsWith(",")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        sql += " ) and  a.obj_id =" + objId +
                " and  a.tenant_key ='" + tenantKey +
                "' and EXISTS (select 1 from ebdf_data b where b." + fieldName + "=a.id " +
                "  and b.obj_id =" + objId +
                " and b.tenant_key = '" + tenantKey + "')";
        return sql;
    }






    /**
     * 获取条件设置中的sql
     */
    public String getConditionSql(Long conditionId, Map<String, Object> params, Map<String, ? extends IField> objFieldsMap, SimpleEmployee user) {
        if ("".equals(StringUtils.toString(conditionId))) {
            return "";
        }
        ConditionEditor conditionalEditor = conditionEditorDao.getById(conditionId, user.getTenantKey());
        if (conditionalEditor == null) {
            return "";
        }
        SqlUtil sqlUtil = new SqlUtil(user.getTenantKey());
        if (Util.isNotEmpty(objFieldsMap)) {
            //对加密字段去除sql构造
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), objFieldsMap.values().stream().map(n->n.getId()).collect(Collectors.toList()));
            sqlUtil.setExcludeFieldIds(encryptFieldIds);
            sqlUtil.setRefreshedSql(true);
        }
        sqlUtil.checkAndUpdateSqlBeforeUse(conditionalEditor, objFieldsMap, fieldDao);
        if (!StringUtils.isEmpty(conditionalEditor.getConditionsql())) {
            String conditionSql = handleDefaultSql(params, conditionalEditor.getConditionsql(), user, false);
            return " and " + conditionSql;
        }
        return "";
    }



    /**
     * 处理条件设置中的参数和变量
     */
    public String handleDefaultSql(Map<String, Object> parms, String defaultsql,
                                   SimpleEmployee user, boolean isCheck) {
        defaultsql = handleDefaultConditionValue(parms, defaultsql, user, isCheck, true);
        //替换sql里的t_data为ebdf_data
        defaultsql = defaultsql.replace("t_data", "ebdf_data");
        if (defaultsql.contains("create_time")) {
            defaultsql = defaultsql.replace("ebdf_data.create_time", "cast(ebdf_data.create_time as char(19))");
            defaultsql = defaultsql.replace("t1.create_time", "cast(t1.create_time as char(19))");
            defaultsql = defaultsql.replace("t2.create_time", "cast(t2.create_time as char(19))");
        }
        return defaultsql;
    }


    /**
     * 处理字段条件设置中的默认值、参数和变量
     */
    public String handleDefaultConditionValue(Map<String, Object> parms, String value,
                                              SimpleEmployee user, boolean isCheck) {
        return handleDefaultConditionValue(parms, value, user, isCheck, true);
    }

    /**
     * 处理字段条件设置中的默认值、参数和变量
     */
    public String handleDefaultConditionValue(Map<String, Object> parms, String value, SimpleEmployee user,
                                              boolean isCheck, boolean needQuotesStr) {
        if (Util.isEmpty(value)) {
            return value;
        }
        //动态参数：先取用户信息
        String userid = String.valueOf(user.getEmployeeId());
        String userdepartmentid = String.valueOf(user.getDepartment().getId());
        String subDepIds = userdepartmentid;
        String currentdate = DateUtils.getCurrentDateString();
        String currenttime = DateUtils.getCurrentTimeString();
        if (value.contains("$")) {//替换默认条件里的当前用户信息
            int beginIndex = value.indexOf("$");
            while (beginIndex > -1) {
                int endIndex = value.indexOf("$", beginIndex + 1);
                int nextIndex = 0;// 存储key的长度与value的差值
                if (endIndex > -1) {
                    String substring = value.substring(beginIndex + 1, endIndex);
                    boolean isreplaced = true;
                    if ("UserId".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", userid);
                        nextIndex = "UserId".length() - userid.length();
                    } else if ("DepartmentId".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", userdepartmentid);
                        nextIndex = "DepartmentId".length() - userdepartmentid.length();
                    } else if ("AllDepartmentId".equalsIgnoreCase(substring)) {
                        subDepIds = getDepartmentTreeStr(subDepIds, user.getTenantKey());
                        if ("".equals(subDepIds)) {
                            subDepIds = userdepartmentid;
                        } else {
                            if (subDepIds.endsWith(",")) {
                                subDepIds = subDepIds.substring(0, subDepIds.length() - 1);
                            }
                            subDepIds = userdepartmentid + "," + subDepIds;
                        }
                        value = value.replace("$" + substring + "$", subDepIds);
                        nextIndex = "AllDepartmentId".length() - subDepIds.length();
                    } else if ("date".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", currentdate);
                        nextIndex = "date".length() - currentdate.length();
                    } else if ("time".equalsIgnoreCase(substring)) {
                        value = value.replace("$" + substring + "$", currenttime);
                        nextIndex = "time".length() - currenttime.length();
                    } else if ("DateTime".equalsIgnoreCase(substring)) {
                        String datetime = currentdate + " " + currenttime;
                        value = value.replace("$" + substring + "$", datetime);
                        nextIndex = "DateTime".length() - datetime.length();
                    } else if ("WorkCode".equalsIgnoreCase(substring)) {
                        String workcode = "workcode";
                        value = value.replace("$" + substring + "$", workcode);
                        nextIndex = "WorkCode".length() - workcode.length();
                    } else {
                        isreplaced = false;
                    }
                    if (nextIndex == 0) {//第一次如果没有替换掉的话，如果没有第二次取下标，就会造成死循环
                        if (isreplaced) {
                            beginIndex = value.indexOf("$", endIndex - 2);
                        } else {
                            beginIndex = value.indexOf("$", endIndex + 1);
                        }
                    } else {
                        beginIndex = value.indexOf("$", endIndex - nextIndex - 1);
                    }
                } else {
                    break;
                }
            }
        }
        if (value.contains("PARM(")) {
            //动态参数：再取参数的值(不判断参数所属模块)
            int beginIndex = value.indexOf("PARM(");
            while (beginIndex > -1) {
                int endIndex = value.indexOf(")", beginIndex + 5);
                // 存储key的长度与value的差值
                int nextIndex = 0;
                if (endIndex > -1) {
                    String substring = value.substring(beginIndex + 5, endIndex);
                    String paramvalue = StringUtils.toString(parms.get(substring));
                    paramvalue = SystemVariableParser.parse(paramvalue);
                    if (isCheck) {//校验时参数值统一按 1 处理
                        paramvalue = "1";
                    }
                    if (needQuotesStr) {
                        paramvalue = paramvalue.replace("'", "''");
                    }
                    //如果参数本身不是数字，并且也没有被引号引起来,就在头尾拼引号
                    String quotes = "";
                    if (needQuotesStr && !paramvalue.matches("[0-9]+")
                            && !value.contains("'PARM(" + substring + ")'") && !value.contains("'%PARM(" + substring + ")%'")) {
                        quotes = "'";
                    }

                    value = value.replace("PARM(" + substring + ")", quotes + paramvalue + quotes);
                    if (paramvalue.length() < substring.length()) {
                        nextIndex = substring.length() - paramvalue.length();
                    }
                    beginIndex = value.indexOf("PARM(", endIndex - nextIndex + 1);
                } else {
                    return value;
                }
            }
        }
        return value;
    }


    /**
     * 获取分组中的sql
     */
    public String getGroupConditionSql(String groupField, String groupOptionId,
                                       Map<String, Object> params, Map<String, Field> objFieldsMap,
                                       SimpleEmployee employee, Virtualform virtualform) {
        if (!StringUtils.toString(groupOptionId).equals("") && !StringUtils.toString(groupOptionId).equals("-1")) {
            Field groupFieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(groupField), employee.getTenantKey());
            if (groupFieldInfo != null) {
                int fieldNumber = groupFieldInfo.getNumber();
                //虚拟表单加前缀
                String preFix = "";
                if (virtualform != null) {
                    preFix = virtualFormUtil.getPreFixByFieldId(groupField, virtualform, employee.getTenantKey()) + ".";
                }

                if (StringUtils.toString(groupOptionId).equals("-2")) {
                    return " and "
                            + "(" + preFix + "field_" + fieldNumber + " ='' or  " + preFix + "field_" + fieldNumber + " is null)";
                }

                return " and "
                        + preFix + "field_" + fieldNumber + " ='" + groupOptionId.replace("'", "''") + "' ";

            } else {
                return "";
            }
        } else {
            return "";
        }

    }





}
