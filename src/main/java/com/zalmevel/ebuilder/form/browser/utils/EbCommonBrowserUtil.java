/*
 * Turns browse-dialog requests over form data into SQL fragments and related objects. Sort keys
 * given as a field id (optionally prefixed C_/c_) are resolved through FieldDao into an ebdf_data
 * column expression, and other keys are used as ebdf_data column names directly. Condition trees
 * are first rewritten so their field references are bare ids, optionally pruned of
 * non-system-field conditions, then turned into SQL by the physical-table builder or by the
 * shared-table builder. The remaining methods assemble WHERE clauses from fixed fields, quick
 * search and already-checked ids, and build the search DTO, display columns and a one-element
 * filter order list.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.dto.field.i18n.FormFieldI18nDto;
import com.zalmevel.common.form.stat.FilterFormData;
import com.zalmevel.common.form.stat.column.FieldColumn;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataParam;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.tree.RemoteQueryForTreeUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jodd.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 关联业务浏览框组件数据定义-帮助类
 */
@Component
public class EbCommonBrowserUtil {

    /**
     * Resolves a numeric field id into its name, number, type and componentKey, which the three
     * order methods turn into a column expression.
     */
    @Autowired
    private FieldDao fieldDao;
    //拼接sql
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    //公共条件树解析
    @Autowired
    private EbuilderConditionBuilder ebuilderConditionBuilder;
    /**
     * Supplies the object info map that the shared-table condition builder needs for a form.
     */
    @Autowired
    private RemoteQueryForTreeUtil remoteQueryUtil;
    //物理表eb-条件树解析
    @Autowired
    private com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionBuilder phyEbuilderConditionBuilder;

    //查询字段信息
    @Autowired
    private FieldPublicDao fieldPublicDao;
    //查询对象信息
    @Autowired
    private ObjDao objdao;

    /**
     * Records failures of condition-tree conversion; after a failure the conversion methods return
     * an empty fragment.
     */
    static private Logger logger = LoggerFactory.getLogger(EbCommonBrowserUtil.class);
    
    /**
     * 获取拼接排序SQL
     *
     * @param orderContent (字段名称 排序方式) 如：name asc,subject asc
     */
    public String getOrderSql(String orderContent) {
        // Input is "<fieldId> <direction>" with an optional C_/c_ prefix, or "<column>
        // <direction>". For example "C_123 desc" looks up field 123, while "name asc" is returned
        // as "ebdf_data.name asc" without any lookup.
        String fieldId = "";
        String orderByStr = "";
        String orderType = "";

        //判断是不是EB字段
        if (orderContent.startsWith("C_") || orderContent.startsWith("c_")) {

            // Drops the two-character prefix. If the rest does not split into exactly two tokens,
            // fieldId stays empty and the method returns "".
            String EbField = orderContent.substring(2);
            String[] orders = EbField.split(" ");
            if (orders.length == 2) {
                orderType = orders[1];
                fieldId = orders[0];
            }
        } else {
            String[] orders = orderContent.split(" ");
            if (orders.length == 2) {
                orderType = orders[1];
                fieldId = orders[0];
            }
            // A first token that is not numeric is taken as a physical column, and the whole
            // input, direction included, is appended to the ebdf_data alias.
            if (!NumberUtil.isNumber(fieldId)) {
                return "ebdf_data." + orderContent;
            }
        }
        // The field lookup runs only when a field id was parsed. Otherwise orderByStr is still ""
        // and is returned as is, without the default.
        if (!"".equals(fieldId)) {
            // Only the first row returned for the id is used.
            List<Map<String, Object>> fields = fieldDao.getFieldInfo(fieldId);
            if (fields.size() > 0) {
                Map<String, Object> field = fields.get(0);
                String fieldName = StringUtil.toString(field.get("name"));
                String number = StringUtil.toString(field.get("number"));
                String type = StringUtil.toString(field.get("type"));
                String componentKey = StringUtil.toString(field.get("componentKey"));

                String columnName = "";
                // Number "0" marks a field kept in its own named column. Other fields live in
                // field_<number>, and Number fields are cast to DECIMAL(38,2) so they sort by
                // numeric value.
                if ("0".equals(number))
                    columnName = "ebdf_data." + fieldName;
                else if ("Number".equals(type))
                    columnName = "CAST(ebdf_data.field_" + number + " AS DECIMAL(38,2))";
                //时间组件
                else if ("TimeComponent".equals(componentKey)) {
                    // Time fields are converted through StringToDate with a pattern for the
                    // current database: a MySQL format string, SQL Server style code 108, or the
                    // hh24:mi:ss pattern for any other database id.
                    String dateFormat = "";
                    String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                    if (dataBaseId.equalsIgnoreCase("mysql")) {
                        dateFormat = "%H:%i:%s";
                    } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                        dateFormat = "108";
                    } else {
                        dateFormat = "hh24:mi:ss";
                    }
                    columnName = ebuilderDBUtil.StringToDate("ebdf_data.field_" + number, dateFormat);
                } else
                    columnName = "ebdf_data.field_" + number;
                // Example: a Number field with number 5 and direction "desc" gives
                // "CAST(ebdf_data.field_5 AS DECIMAL(38,2)) desc". The direction token is appended
                // as given.
                orderByStr = columnName + " " + orderType;
            }
            // When the id matched no field, ordering falls back to newest creation time first. The
            // leading space separates the result from text the caller puts before it.
            if (!"".equals(orderByStr)) {
                orderByStr = " " + orderByStr;
            } else {
                orderByStr = " ebdf_data.create_time desc";
            }
        }
        return orderByStr;
    }

    /**
     * 获取拼接排序SQL，追加按id倒序
     *
     * @param orderContent (字段名称 排序方式) 如：name asc,subject asc
     */
    public String getOrderSqlForBrowser(String orderContent) {
        // Same resolution as getOrderSql, but every result gets EBDF_DATA.id desc as a secondary
        // key, so rows with equal sort values still come back in a fixed order.
        String fieldId = "";
        String orderByStr = "";
        String orderType = "";

        //判断是不是EB字段
        if (orderContent.startsWith("C_") || orderContent.startsWith("c_")) {

            String EbField = orderContent.substring(2);
            String[] orders = EbField.split(" ");
            if (orders.length == 2) {
                orderType = orders[1];
                fieldId = orders[0];
            }
        } else {
            String[] orders = orderContent.split(" ");
            if (orders.length == 2) {
                orderType = orders[1];
                fieldId = orders[0];
            }
            if (!NumberUtil.isNumber(fieldId)) {
                // Example: "name asc" gives "ebdf_data.name asc ,EBDF_DATA.id desc ".
                return "ebdf_data." + orderContent + " ,EBDF_DATA.id desc ";
            }
        }
        if (!"".equals(fieldId)) {
            List<Map<String, Object>> fields = fieldDao.getFieldInfo(fieldId);
            if (fields.size() > 0) {
                Map<String, Object> field = fields.get(0);
                String fieldName = StringUtil.toString(field.get("name"));
                String number = StringUtil.toString(field.get("number"));
                String type = StringUtil.toString(field.get("type"));
                String componentKey = StringUtil.toString(field.get("componentKey"));

                String columnName = "";
                if ("0".equals(number))
                    columnName = "ebdf_data." + fieldName;
                else if ("Number".equals(type))
                    columnName = "CAST(ebdf_data.field_" + number + " AS DECIMAL(38,2))";
                //时间组件
                else if ("TimeComponent".equals(componentKey)) {
                    String dateFormat = "";
                    String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                    if (dataBaseId.equalsIgnoreCase("mysql")) {
                        dateFormat = "%H:%i:%s";
                    } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                        dateFormat = "108";
                    } else {
                        dateFormat = "hh24:mi:ss";
                    }
                    columnName = ebuilderDBUtil.StringToDate("ebdf_data.field_" + number, dateFormat);
                } else
                    columnName = "ebdf_data.field_" + number;
                orderByStr = columnName + " " + orderType;
            }
            if (!"".equals(orderByStr)) {
                // For a resolved field the id tiebreaker follows the chosen column and direction.
                orderByStr = " " + orderByStr + " ,EBDF_DATA.id desc ";
            } else {
                // When the lookup found nothing, the fallback is newest creation time first, then
                // id descending.
                orderByStr = " ebdf_data.create_time desc, EBDF_DATA.id desc";
            }
        }
        return orderByStr;

    }

    /**
     * 获取字段名称拼接SQL不带排序方式
     *
     * @param orderContent 字段名称 排序方式) 如：name asc,subject asc
     */
    public String getOrderFieldName(String orderContent) {
        // Resolves the sort key like getOrderSql, but returns only the column expression without a
        // direction, padded with spaces.
        String fieldId = "";
        String orderByStr = "";
        if (orderContent.startsWith("C_") || orderContent.startsWith("c_")) {

            String EbField = orderContent.substring(2);
            String[] orders = EbField.split(" ");
            if (orders.length == 2) {
                fieldId = orders[0];
            }
        } else {
            String[] orders = orderContent.split(" ");
            if (orders.length == 2) {
                fieldId = orders[0];
            }
            if (!NumberUtil.isNumber(fieldId)) {
                // Only the first token is kept, so "name asc" gives "ebdf_data.name ".
                orderByStr = orders[0];
                return "ebdf_data." + orderByStr + " ";
            }
        }
        if (!"".equals(fieldId)) {
            List<Map<String, Object>> fields = fieldDao.getFieldInfo(fieldId);
            if (fields.size() > 0) {
                Map<String, Object> field = fields.get(0);
                String fieldName = StringUtil.toString(field.get("name"));
                String number = StringUtil.toString(field.get("number"));
                String type = StringUtil.toString(field.get("type"));
                String componentKey = StringUtil.toString(field.get("componentKey"));

                String columnName = "";
                if ("0".equals(number)) {
                    columnName = "ebdf_data." + fieldName;
                } else if ("Number".equals(type)) {
                    columnName = "CAST(ebdf_data.field_" + number + " AS DECIMAL(38,2))";
                } else if ("TimeComponent".equals(componentKey)) {
                    //时间组件
                    String dateFormat = "";
                    String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                    if (dataBaseId.equalsIgnoreCase("mysql")) {
                        dateFormat = "%H:%i:%s";
                    } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                        dateFormat = "108";
                    } else {
                        dateFormat = "hh24:mi:ss";
                    }
                    columnName = ebuilderDBUtil.StringToDate("ebdf_data.field_" + number, dateFormat);
                } else
                    columnName = "ebdf_data.field_" + number;
                orderByStr = columnName;

            }
            if (!"".equals(orderByStr)) {
                orderByStr = " " + orderByStr + " ";
            } else {
                // Fallback when the field id matched no row. The C_ branch with a malformed key
                // still returns "".
                orderByStr = " ebdf_data.create_time ";
            }
        }
        return orderByStr;
    }

    /**
     * @Description: 获取其他的参数
     * @Param: [fieldId, objId, multiSelect, sourceModule, layoutId, formId]
     * @return: java.util.Map<java.lang.String, java.lang.Object>
     */
    public Map<String, Object> getBrowserOtherParams(String fieldId, Long objId, Boolean multiSelect, String sourceModule, Long layoutId, Long formId) {
        // Builds the extra browser parameters as a fresh map on each call.
        SimpleEmployee employee = UserContext.getCurrentUser();
        Map<String, Object> res = new HashMap();
        // The ids are concatenated with "", so a null id is stored as the text "null".
        res.put("objId", objId + "");
        res.put("formId", formId + "");
        res.put("layoutId", layoutId + "");
        res.put("fieldId", fieldId + "");
        res.put("multiSelect", multiSelect);
        // filterItems and dataDetails start as new empty lists, so each caller can fill its own.
        res.put("filterItems", new ArrayList<String>());
        //业务模块
        res.put("module", sourceModule);
        res.put("dataDetails", new ArrayList<String>());
        return res;
    }

    /**
     * 固定字段的构造条件
     *
     * @param filterFormDataSearchParam
     */
    public String fixedFieldCondition(FilterFormDataSearchParam filterFormDataSearchParam) {
        // Only the keys name, creator and create_time produce SQL, and every other key is skipped.
        // Each clause starts with the filter's own condition word, so with condition "and" and
        // term "eq" a name filter yields " and name ='<value>'".
        String sqlWhere = "";
        if (filterFormDataSearchParam.getParams() != null && filterFormDataSearchParam.getParams().size() > 0) {
            for (String fieldName : filterFormDataSearchParam.getParams().keySet()) {
                List<FilterFormData> values = filterFormDataSearchParam.getParams().get(fieldName);
                for (FilterFormData filterFormData : values) {
                    if ("name".equals(fieldName)) {
                        // The term must be non-null. A term other than like, eq or neq adds
                        // nothing.
                        if (filterFormData.getTerm().equals("like")) {
                            sqlWhere += " " + filterFormData.getCondition() + " " + fieldName + " like '%" + SecurityUtil.
                                    ecodeForSql(filterFormData.getContent()) + "%'";
                        } else if (filterFormData.getTerm().equals("eq")) {
                            sqlWhere += " " + filterFormData.getCondition() + " " + fieldName + " ='" + SecurityUtil.ecodeForSql(filterFormData.getContent()) + "'";
                        } else if (filterFormData.getTerm().equals("neq")) {
                            sqlWhere += " " + filterFormData.getCondition() + " " + fieldName + " !='" + SecurityUtil.
                                    ecodeForSql(filterFormData.getContent()) + "'";
                        }
                    } else if ("creator".equals(fieldName)) {
                        if (filterFormData.getTerm().equals("eq")) {
                            // Creator filters compare against getIdsStr rather than getContent.
                            sqlWhere += " " + filterFormData.getCondition() + " " + fieldName + " ='" +
                                    SecurityUtil.ecodeForSql(filterFormData.getIdsStr()) + "'";
                        } else if (filterFormData.getTerm().equals("neq")) {
                            sqlWhere += " " + filterFormData.getCondition() + " " + fieldName + " !='" +
                                    SecurityUtil.ecodeForSql(filterFormData.getIdsStr()) + "'";
                        }
                    } else if ("create_time".equals(fieldName)) {
                        // Dates always use " and ", ignoring the filter's condition. Appending
                        // 23:59:59 to the end value makes the whole end day part of the range.
                        sqlWhere += " and create_time >='" + SecurityUtil.ecodeForSql(filterFormData.getContent()) + "' and create_time<='" + SecurityUtil.ecodeForSql(filterFormData.getEndContent()) + " 23:59:59'";
                    }
                }

            }
        }
        return sqlWhere;
    }

    /**
     * 过滤掉条件树中指定字段的条件
     *
     * @param conditionList
     */
    public List<ConditionTreeDto> filterCondition(List<ConditionTreeDto> conditionList, Map<Long, Field> fieldMap) {
        // Works recursively and in place. Children are pruned first, then a node is removed if its
        // conditionValue, read as a long, is a key of fieldMap.
        if (Util.isNotEmpty(conditionList)) {
            Iterator<ConditionTreeDto> iterator = conditionList.iterator();
            while (iterator.hasNext()) {
                ConditionTreeDto conditionTreeDto = iterator.next();
                List<ConditionTreeDto> childConditionList = conditionTreeDto.getConditionList();
                if (Util.isNotEmpty(childConditionList)) {
                    filterCondition(childConditionList, fieldMap);
                }
                String conditionValue = Util.null2String(conditionTreeDto.getConditionValue());
                // The map keys are Long, so the value is converted with getLongValue before the
                // lookup; a String key would never match.
                if (fieldMap.containsKey(Util.getLongValue(conditionValue))) {
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // the list is being walked.
                    iterator.remove();
                }
            }

        }
        return conditionList;

    }


    //数据范围:将ebuilder默认的条件树ConditionTreeDto对象转换为eb系统默认的条件树ConditionTreeDto对象
    public List<ConditionTreeDto> transEbConditionTreeDto(List<ConditionTreeDto> conditionList, Long sFormId) {
        // Rewrites the tree in place, depth first. Any conditionId, conditionValue or fieldValue
        // of the form "field_123" becomes "123", and every node's objId is set from sFormId.
        if (Util.isNotEmpty(conditionList)) {
            for (ConditionTreeDto conditionTreeDto : conditionList) {
                List<ConditionTreeDto> childConditionList = conditionTreeDto.getConditionList();
                if (Util.isNotEmpty(childConditionList)) {
                    transEbConditionTreeDto(childConditionList, sFormId);
                }
                String conditionId = Util.null2String(conditionTreeDto.getConditionId());
                String conditionValue = Util.null2String(conditionTreeDto.getConditionValue());
                String fieldValue = Util.null2String(conditionTreeDto.getFieldValue());
                if (Util.isNotEmpty(conditionId) && conditionId.contains("field_")) {
                    String[] s = conditionId.split("_");
                    // For "field_123", split("_") gives ["field","123"], so s[1] is the bare id.
                    String fieldId = s[1];
                    conditionTreeDto.setConditionId(fieldId);
                }
                if (Util.isNotEmpty(conditionValue) && conditionValue.contains("field_")) {
                    String[] s = conditionValue.split("_");
                    String fieldId = s[1];
                    conditionTreeDto.setConditionValue(fieldId);
                }

                if (Util.isNotEmpty(fieldValue) && fieldValue.contains("field_")) {
                    String[] s = fieldValue.split("_");
                    String fieldId = s[1];
                    conditionTreeDto.setFieldValue(fieldId);
                }
                // Set on every node, including nodes with no field reference.
                conditionTreeDto.setObjId(Util.null2String(sFormId));
            }
        }
        return conditionList;
    }


    /**
     * @Description: 使用数据范围过滤规则
     * @Param: [sFormId 关联的表单id, isPhysical 是否 关联的定义 是否使用物理表, user 用户, params 自定义参数]
     * @return: java.lang.String
     */
    public String buildEbuilderDataScopSql(Map<String, Object> params, Long sFormId, Boolean isPhysical, SimpleEmployee user) {
        // Returns "" in two cases: customParam has needScopeFilter set to false, or no
        // customTreeDto is supplied. Otherwise the tree is converted into a WHERE fragment for the
        // related form.
        String sqlWhere = "";

        //是否需要过滤数据范围
        Map<String, Object> customParam = (Map<String, Object>) params.get("customParam");
        if (Util.isNotEmpty(customParam) && customParam.containsKey("needScopeFilter")) {

            boolean needScopeFilter = Util.getBooleanValue(Util.null2String(customParam.get("needScopeFilter")));

            if (!needScopeFilter) {
                //不需要过滤数据范围
                return sqlWhere;
            }
        }

        //是否需要使用条件树过滤数据
        if (Util.isEmpty(params.get("customTreeDto"))) {
            return sqlWhere;
        }

        //自定义条件
        String customTreeDtoStr = JSON.toJSONString(params.get("customTreeDto"));
        // The JSON round trip turns whatever map or object was passed as customTreeDto into a
        // typed ConditionTreeDto.
        ConditionTreeDto conditionTreeDto = JSONObject.parseObject(customTreeDtoStr, ConditionTreeDto.class);

        //是否从高级搜索传递过来
        boolean fromSearch = Util.null2String(params.get("fromSearch")).equals("1");
        // businessId names the form being searched. Its object's fields are passed on so that
        // searches with fromSearch "1" can prune conditions.
        String formId = Util.null2String(params.get("businessId"));
        //根据formId 查询出对应的对象ID
        Long objId = objdao.getObjIdByFormId(user.getTenantKey(), Util.getLongValue(formId));
        //获取对象的所有字段
        List<Field> allFields = fieldPublicDao.getAllFieldsByObjId(Util.getLongValue(objId), user);
        sqlWhere = getConditionSql(sFormId, isPhysical, user, conditionTreeDto, fromSearch, allFields);


        return sqlWhere;
    }

    /**
     * 解析条件树为SQL片段
     *
     * @param sFormId         关联的表单id
     * @param isPhysical      是否物理表
     * @param user            登录用户
     * @param conditionTreeDto 条件树
     * @return 返回SQL片段
     */
    public String getConditionSql(Long sFormId, Boolean isPhysical, SimpleEmployee user, ConditionTreeDto conditionTreeDto) {
        // Convenience overload that never prunes conditions, since fromSearch is false and the
        // field list is empty.
        return getConditionSql(sFormId, isPhysical, user, conditionTreeDto, false, new ArrayList<>());
    }

    /**
     * 解析条件树为SQL片段
     *
     * @param sFormId 关联的表单id
     * @param isPhysical 是否物理表
     * @param user 登录用户
     * @param conditionTreeDto 条件树
     * @param fromSearch 是否是从高级搜索过来的
     * @param allFields 表单的所有字段信息
     * @return 返回SQL片段
     */
    public String getConditionSql(Long sFormId, Boolean isPhysical, SimpleEmployee user, ConditionTreeDto conditionTreeDto, boolean fromSearch, List<Field> allFields) {
        // Mutates conditionTreeDto by replacing its condition list with the rewritten and possibly
        // pruned list, then hands it to one of the two builders.
        String sqlWhere = "";

        //转换条件树对象
        List<ConditionTreeDto> conditionList = conditionTreeDto.getConditionList();
        if (Util.isNotEmpty(conditionList)) {
            conditionList = transEbConditionTreeDto(conditionList, sFormId);

            if (fromSearch && Util.isNotEmpty(allFields)) {
                //从高级搜索过来的数据，去掉系统字段
                allFields = allFields.stream().filter(e -> !SystemFieldEnum.checkSystemField(Util.null2String(e.getId()))).collect(Collectors.toList());
                //将条件进行过滤
                Map<Long, Field> fieldMap = allFields.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
                conditionList = filterCondition(conditionList, fieldMap);
            }
            conditionTreeDto.setConditionList(conditionList);
        }


        // isPhysical is unboxed here and must not be null.
        if (isPhysical) {
            //物理表
            try {
                // A builder exception is logged and swallowed, so the method returns "".
                sqlWhere = phyEbuilderConditionBuilder.getConditionSql(user, sFormId, conditionTreeDto);
            } catch (Exception e) {
                logger.error("关联eb浏览数据定义-数据范围转换sql-物理表出错：", e);
            }

        } else {
            //共享表
            try {
                // The shared-table builder needs the obj_data info for the related form, fetched
                // here under the user's tenant.
                Map<String, Object> objInfosMap = remoteQueryUtil.getObjInfosMap(user.getTenantKey(), "obj_data", sFormId);

                sqlWhere = ebuilderConditionBuilder.getConditionSql(user.getTenantKey(), null, "", sFormId, objInfosMap, conditionTreeDto, "");
            } catch (Exception e) {
                logger.error("关联eb浏览数据定义-数据范围转换sql-共享表出错：", e);
            }
        }
        return sqlWhere;
    }

    public String getThirdEbuilderBrowserSqlwhere(String searchField, String searchValue) {
        // " where 1=1" lets the optional clause always begin with " and ". Example: field "name"
        // and value "ab" give " where 1=1 and name like '%<encoded ab>%'".
        String sqlwhere = " where 1=1";
        if (Util.isNotEmpty(searchField) && Util.isNotEmpty(searchValue)) {
            // Strips the form_table_data qualifier so the column name appears unqualified in the
            // like clause.
            searchField = searchField.replaceAll("form_table_data.", "");
            sqlwhere += " and " + searchField + " like '%" + SecurityUtil.ecodeForSql(searchValue) + "%'";
        }
        return sqlwhere;
    }

    /**
     * 构建扩展浏览框dto
     *
     * @param ebuilderBrowserCustomSearchDto
     * @param tableName
     * @param orderby
     * @param fields
     * @param fieldDbNameMap
     * @param dataTitle
     * @param params
     */
    public EbuilderBrowserCustomSearchDto buildBrowserDto(EbuilderBrowserCustomSearchDto ebuilderBrowserCustomSearchDto, String tableName, String orderby, List<Map<String, Object>> fields, Map<String, String> fieldDbNameMap, String dataTitle, Map<String, Object> params) {
        //组装searchParams
        Map<String, Object> formDatas = JSONObject.parseObject(JSONObject.toJSONString(params.get("formDatas")), Map.class);

        //处理快速查询
        Map<String, Object> quickSearchDatas = JSONObject.parseObject(JSONObject.toJSONString(params.get("quickSearchDatas")), Map.class);

        // Only the first entry of the quick search map is read; its key is ignored and its value
        // is the search text.
        String quickSearchValue = "";
        if (Util.isNotEmpty(quickSearchDatas)) {
            Iterator iterator = quickSearchDatas.entrySet().iterator();
            if (iterator.hasNext()) {
                //只会取出一条数据
                Map.Entry<String, Object> quickSearchData = (Map.Entry<String, Object>) iterator.next();

                //快速查询的值
                quickSearchValue = Util.null2String(quickSearchData.getValue());
            }
        }
        //快速查询的字段名称
        String dataTitleDbName = "name";
        // A title field other than "name" is translated to its database column through
        // fieldDbNameMap.
        if (!"name".equals(dataTitle) && Util.isNotEmpty(dataTitle)) {
            dataTitleDbName = fieldDbNameMap.get(dataTitle);
        }

        // The quick search clause is added only when both the column and the value are non-empty;
        // otherwise the WHERE is just " where 1=1".
        String thirdEbuilderBrowserSqlwhere = this.getThirdEbuilderBrowserSqlwhere(dataTitleDbName, quickSearchValue);

        // Defaults to " and ". A non-empty "type" parameter replaces it, padded with spaces.
        String conditionType = " and ";
        //条件的类型，取前端传入的查询条件类型的值
        if (params.containsKey("type") && Util.isNotEmpty(params.get("type"))) {
            conditionType = " " + params.get("type") + " ";
        }

        //设置值
        ebuilderBrowserCustomSearchDto.setTableName(tableName);
        ebuilderBrowserCustomSearchDto.setSqlOrder(orderby);
        ebuilderBrowserCustomSearchDto.setSqlWhere(thirdEbuilderBrowserSqlwhere);
        ebuilderBrowserCustomSearchDto.setFields(fields);
        ebuilderBrowserCustomSearchDto.setConditiontype(conditionType);
        ebuilderBrowserCustomSearchDto.setFieldDbNameMap(fieldDbNameMap);

        // formDatas, turned into a plain Map by the JSON round trip, becomes the DTO's search
        // parameters; the same DTO instance is filled and returned.
        ebuilderBrowserCustomSearchDto.setSearchParams(formDatas);

        return ebuilderBrowserCustomSearchDto;
    }

    /**
     * A null or empty column array gives an empty list.
     */
    public List<FieldColumn> getEbuilderBrowserFieldColumnByOtherProperties(JSONArray ffDisplayColumns, Map<Long, FormFieldI18nDto> formFieldI18nDtoMap) {

        List<FieldColumn> fieldColumns = new ArrayList<>();
        if (Util.isEmpty(ffDisplayColumns)) {
            return fieldColumns;
        }

        //循环展示字段，构造列并设置标题（优先使用多语言标题）
        for (Object ffDisplayColumn : ffDisplayColumns) {
            // Each element is re-parsed through JSON so that maps and objects alike are read as
            // JSONObject.
            JSONObject column = JSONObject.parseObject(JSONObject.toJSONString(ffDisplayColumn));
            String id = column.getString("id");
            FieldColumn fieldColumn = new FieldColumn();
            FormFieldI18nDto formFieldI18nDto = formFieldI18nDtoMap.get(Util.getLongValue(id));
            String showName = "";
            if (Util.isNotEmpty(formFieldI18nDto)) {
                // Title priority is the i18n title, then the plain title, then the column's own
                // "name".
                showName = Util.isNotEmpty(formFieldI18nDto.getTitleI18n()) ? formFieldI18nDto.getTitleI18n() : formFieldI18nDto.getTitle();
            }
            if (Util.isEmpty(showName)) {
                showName = column.getString("name");
            }

            fieldColumn.setDataIndex(id);
            fieldColumn.setTitle(showName);

            fieldColumns.add(fieldColumn);

        }


        return fieldColumns;
    }

    /**
     * 构造筛选排序的初始对象
     *
     * @param showFieldMaps
     * @param fieldId
     * @param content
     */
    public List<FilterFormDataParam> getOrderList(List<Map<String, Object>> showFieldMaps, String fieldId, String content) {

        // Always returns a one-element list with condition "and".
        FilterFormDataParam filterFormDataParam = new FilterFormDataParam();
        filterFormDataParam.setFieldId(fieldId);
        filterFormDataParam.setCondition("and");
        filterFormDataParam.setContent(content);
        if (Util.isNotEmpty(showFieldMaps)) {
            // Maps field id to component_key. Duplicate ids in showFieldMaps make toMap throw
            // IllegalStateException, and an unknown fieldId leaves the component key null.
            Map<String, String> fieldMap = showFieldMaps.stream().collect(Collectors.toMap(e -> Util.null2String(e.get("id")), e -> Util.null2String(e.get("component_key"))));
            if (Util.isNotEmpty(fieldMap)) {
                //字段的组件
                filterFormDataParam.setComponentKey(fieldMap.get(fieldId));
            }
        }
        List<FilterFormDataParam> orderList = new ArrayList<>();
        orderList.add(filterFormDataParam);
        return orderList;
    }

    /**
     * 过滤掉已经勾选的数据
     *
     * @param sqlWhere 已经构建的条件
     * @param params
     * @param isPhysical 是否物理表
     */
    public String filterCheckedBrowDataSqlWhere(String sqlWhere, Map<String, Object> params, boolean isPhysical) {
        // Nothing is appended when sqlWhere is empty, so this only extends an existing condition.
        if (Util.isEmpty(sqlWhere) || Util.isEmpty(params)) {
            return sqlWhere;
        }
        if (Util.isNotEmpty(params.get("formParam"))) {
            String formParam = Util.null2String(params.get("formParam"));
            JSONObject formParamJson = JSONObject.parseObject(formParam);
            if (Util.isNotEmpty(formParamJson.getJSONArray("filterItems"))) {
                //除去已经勾选的数据
                JSONArray filterItems = formParamJson.getJSONArray("filterItems");
                // Entries are trimmed and any that do not parse as a long are dropped. For example
                // ["12"," 7","x"] gives "12,7".
                String filerIds = filterItems.stream().map(e -> Util.null2String(e).trim()).filter(this::isLongValue).collect(Collectors.joining(","));
                if (!filerIds.isEmpty()) {
                    // The alias depends on the table kind: form_table_data for physical tables,
                    // ebdf_data for shared tables. If every entry was dropped, sqlWhere is
                    // returned unchanged.
                    sqlWhere += (isPhysical ? " and form_table_data.id not in(" : " and ebdf_data.id not in(") + filerIds + ") ";
                }
            }
        }
        return sqlWhere;

    }

    /**
     * Long.parseLong accepts an optional sign, so "-3" passes while "", "1.5" and out-of-range
     * values fail.
     */
    private boolean isLongValue(String value) {
        try {
            Long.parseLong(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
