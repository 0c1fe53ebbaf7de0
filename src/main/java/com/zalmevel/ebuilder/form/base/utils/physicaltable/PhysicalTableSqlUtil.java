/*
 * Turns a JSON condition tree into a SQL filter fragment plus a matching readable text, and keeps
 * stored conditions in line with current field settings. generateSql loads column names for the
 * field ids found directly under the root's "datas" into mainFieldsTableSchemaMap, then getSql
 * walks the tree recursively, joining group children with AND or OR. checkAndUpdateSqlBeforeUse
 * runs check first, which may rewrite leaves and set refreshedSql; only then does it regenerate
 * and save the editor. Both the column map and the flag live on the instance, so state carries
 * across calls on one object.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.SqlAndText;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class PhysicalTableSqlUtil {
    private ConditionEditorDao conditionalEditorDao = I18nContextUtil.getBean(ConditionEditorDao.class);
    private String tenantKey;
    /**
     * Set to true by check when any leaf is rewritten, and never reset in this class, so later
     * calls on the same instance also regenerate and save.
     */
    private boolean refreshedSql = false;

    public PhysicalTableSqlUtil(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    private EbuilderDBUtil ebuilderDBUtil = I18nContextUtil.getBean(EbuilderDBUtil.class);
    private ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);

    private PhysicalTableDataDao physicalTableDataDao = I18nContextUtil.getBean(PhysicalTableDataDao.class);

    /**
     * Maps a field id to the row returned by the DAO, from which "columnName" is read. Each
     * generateSql call replaces the whole map.
     */
    private Map<Long, Map<String, String>> mainFieldsTableSchemaMap = new HashMap<>();

    public SqlAndText generateSql(String rootData) {
        //根节点
        JSONObject rootDataJson = JSONObject.parseObject(rootData);
        //根节点下的数据
        JSONArray conditionDatas = rootDataJson.getJSONArray("datas");
        // Only the root's direct children are scanned; leaves without a fieldId are skipped, and a
        // root without a "datas" array fails at size().
        List<Long> conditionFieldIds = new ArrayList<>();
        for (int i = 0; i < conditionDatas.size(); i++) {
            JSONObject condition = conditionDatas.getJSONObject(i);
            Long fieldId = condition.getLong("fieldId");
            if (fieldId != null) {
                conditionFieldIds.add(fieldId);
            }
        }
        // Collectors.toMap throws IllegalStateException if the DAO returns two rows with the same
        // fieldId.
        mainFieldsTableSchemaMap = physicalTableDataDao.getMainTableNameAndColumnNameByFieldIds(conditionFieldIds).stream().collect(Collectors.toMap(e -> Util.getLongValue(String.valueOf(e.get("fieldId"))), (e) -> e));

        String sql = "";
        String sqlText = "";
        // A root with no non-empty "key" yields empty SQL and text instead of walking the tree.
        if (rootDataJson.containsKey("key") && !StringUtils.isEmpty(rootDataJson.get("key"))) {
            SqlAndText sqlAndText = getSql(rootDataJson, "", "");
            sql = sqlAndText.getSql();
            sqlText = sqlAndText.getSqlText();
        }
        return new SqlAndText(sql, sqlText);
    }

    private SqlAndText getSql(JSONObject dataJson, String sql, String sqlText) {
        // Nodes flagged isParent are groups and recurse into their "datas"; every other node is a
        // leaf that produces one comparison.
        boolean isParent = dataJson.containsKey("isParent") ? dataJson.getBoolean("isParent") : false;
        if (isParent) {
            JSONArray datas = dataJson.containsKey("datas") ? dataJson.getJSONArray("datas") : new JSONArray();
            String relationship = dataJson.containsKey("relationship") ? dataJson.getString("relationship") : "";
            String relation = " AND ";  // 运算符
            // Only "0" selects OR; any other or missing relationship joins with AND.
            if ("0".equals(relationship)) {
                relation = " OR ";
            }
            // Each child is prefixed with the separator, the leading one is stripped after the
            // last child, and parentheses are added only when there is more than one child.
            // Example: children "a=1" and "b=2" under OR give " OR a=1 OR b=2", then "(a=1 OR
            // b=2)". An empty group yields empty strings.
            for (int i = 0; i < datas.size(); i++) {
                SqlAndText sqlAndText = getSql(datas.getJSONObject(i), "", "");
                sql = sql + relation + sqlAndText.getSql();
                sqlText = sqlText + relation + sqlAndText.getSqlText();
                if (i == datas.size() - 1) {
                    if (sql.startsWith(relation)) {
                        sql = sql.substring(relation.length());
                        sqlText = sqlText.substring(relation.length());
                    }
                    if (datas.size() > 1) {
                        sql = "(" + sql + ")";
                        sqlText = "(" + sqlText + ")";
                    }
                }
            }
        } else {
            String sqlTemp = "";
            String fieldId = dataJson.containsKey("fieldId") ? dataJson.getString("fieldId") : "";
            String fieldType = dataJson.containsKey("fieldType") ? dataJson.getString("fieldType") : "";

            String fieldName = dataJson.containsKey("fieldName") ? dataJson.getString("fieldName") : "";
            String tableAlias = "form_table_data";
            // Ids longer than five characters are resolved to a physical column through
            // mainFieldsTableSchemaMap, so such an id must be in the map or get returns null and
            // the lookup fails. Shorter ids keep the incoming fieldName. Either way the name is
            // then qualified with form_table_data.
            if (fieldId.trim().length() > 5) {
                if ("Location".equals(fieldType)) {
                    // Location fields compare against the address column derived from the base
                    // column name.
                    fieldName = PositionComponentFieldServiceImpl.buildAddrFieldName(mainFieldsTableSchemaMap.get(Util.getLongValue(fieldId)).get("columnName"));
                } else {
                    fieldName = mainFieldsTableSchemaMap.get(Util.getLongValue(fieldId)).get("columnName");
                }

                tableAlias = "form_table_data";
            }
            fieldName = tableAlias + "." + fieldName;
            String componentKey = dataJson.containsKey("componentKey") ? dataJson.getString("componentKey") : "";
            boolean multiSelect = dataJson.containsKey("multiSelect") ? dataJson.getBoolean("multiSelect") : false;
            String fieldShowName = dataJson.containsKey("fieldShowName") ? dataJson.getString("fieldShowName") : "";
            String fieldText = dataJson.containsKey("fieldText") ? dataJson.getString("fieldText") : "";
            String fieldValue = dataJson.containsKey("fieldValue") ? dataJson.getString("fieldValue") : "";
            // The display text falls back to the raw value, taken before cutoffFieldValue changes
            // the value used in SQL.
            if (Util.isEmpty(fieldText)) {
                fieldText = fieldValue;
            }
            fieldValue = PhysicalTableUtil.cutoffFieldValue(fieldValue);

            String compareOpion = dataJson.containsKey("compareOpion") ? dataJson.getString("compareOpion") : "";
            String compareoptionStr = "";
            String comparetext = "";
            // On create_time and update_time columns, code 4 becomes 6 and code 5 becomes 7, so
            // equals and not-equals run as like and not like.
            if (fieldName.endsWith(".create_time") || fieldName.endsWith(".update_time")) {
                if ("4".equals(compareOpion)) {
                    compareOpion = "6";
                } else if ("5".equals(compareOpion)) {
                    compareOpion = "7";
                }
            }
            // 针对于字段存在null值，则 != 和 not like 需要查询出空值。
            boolean containNull = false;
            // Maps the code to a SQL operator and a localized label; an unknown code leaves both
            // empty. Codes 5, 7 and 9 set containNull so negative tests also match NULL rows.
            switch (compareOpion) {
                case "0":
                    compareoptionStr = ">";
                    comparetext = SystemEnv.getHtmlLabelName(190326, "大于");
                    break;
                case "1":
                    compareoptionStr = ">=";
                    comparetext = SystemEnv.getHtmlLabelName(190327, "大于或等于");
                    break;
                case "2":
                    compareoptionStr = "<";
                    comparetext = SystemEnv.getHtmlLabelName(190328, "小于");
                    break;
                case "3":
                    compareoptionStr = "<=";
                    comparetext = SystemEnv.getHtmlLabelName(190329, "小于或等于");
                    break;
                case "4":
                    compareoptionStr = "=";
                    comparetext = SystemEnv.getHtmlLabelName(190330, "等于");
                    break;
                case "5":
                    compareoptionStr = "!=";
                    comparetext = SystemEnv.getHtmlLabelName(190331, "不等于");
                    containNull = true;
                    break;
                case "6":
                    compareoptionStr = " like ";
                    comparetext = SystemEnv.getHtmlLabelName(190332, "包含");
                    break;
                case "7":
                    compareoptionStr = " not like ";
                    comparetext = SystemEnv.getHtmlLabelName(190333, "不包含");
                    containNull = true;
                    break;
                case "8":
                    compareoptionStr = " in ";
                    comparetext = SystemEnv.getHtmlLabelName(190334, "属于");
                    break;
                case "9":
                    compareoptionStr = " not in ";
                    comparetext = SystemEnv.getHtmlLabelName(190335, "不属于");
                    containNull = true;
                    break;
            }
            // 是否为空或不为空：数据是否为null或者空字符
            if ("".equals(StringUtils.toString(fieldValue)) && ("4".equals(compareOpion) || "5".equals(compareOpion))) {
                if ("4".equals(compareOpion)) {
                    // 为null或者为空字符串
                    sqlTemp = sqlTemp + "(" + fieldName + " is null or " + fieldName + compareoptionStr + "'')";
                } else if ("5".equals(compareOpion)) {
                    // 不为null或者不为空字符串
                    sqlTemp = sqlTemp + "(" + fieldName + " is not null and " + fieldName + compareoptionStr + "'')";
                }
                sqlText = sqlText + fieldShowName + " " + comparetext + " '" + fieldText + "'";
            } else if (SqlUtil.isDoMultiSelect(componentKey)) {
                fieldValue = Util.converString(fieldValue);
                if (multiSelect) {
                    // A comma-separated value becomes one pattern test per item joined by "or".
                    // The first item opens the parenthesis and the last closes it. Example: "a,b"
                    // with code 6 gives "(nullString(x) like  '%a%' or nullString(x) like
                    // '%b%')".
                    if (fieldValue.contains(",")) {
                        String start = "'%";
                        String end = "%'";
                        for (int i = 0; i < fieldValue.split(",").length; i++) {
                            if (i == 0) {
                                sqlTemp = sqlTemp + "(" + ebuilderDBUtil.nullString(fieldName, "") + compareoptionStr + " " + start + fieldValue.split(",")[i] + end;
                            } else if (i == fieldValue.split(",").length - 1) {
                                sqlTemp = sqlTemp + " or " + ebuilderDBUtil.nullString(fieldName, "") + compareoptionStr + " " + start + fieldValue.split(",")[i] + end + ")";
                            } else {
                                sqlTemp = sqlTemp + " or " + ebuilderDBUtil.nullString(fieldName, "") + compareoptionStr + " " + start + fieldValue.split(",")[i] + end;
                            }
                        }
                    } else {
                        // An empty multi-select value can't tell like from not like by pattern, so
                        // code 6 is treated as "is blank" and any other code as "is not blank".
                        if (StringUtils.isEmpty(fieldValue)) {
                            /**
                             * 浏览按钮为多选时，fieldValue会被干掉，方便上面的判断，但是这里无法区分to_char(form_table_data.id) like '%'和to_char(form_table_data.id) not like '%'
                             */
                            if ("6".equals(compareOpion)) {
                                sqlTemp = sqlTemp + " (" + fieldName + " = '' or " + fieldName + " is null) ";
                            } else {
                                sqlTemp = sqlTemp + " (" + fieldName + " != '' and " + fieldName + " is not null) ";
                            }
                        } else {
                            String start = "'%";
                            String end = "%'";
                            sqlTemp = sqlTemp + ebuilderDBUtil.nullString(fieldName, "") + compareoptionStr + " " + start + fieldValue + end;
                        }
                    }
                    sqlText = sqlText + fieldShowName + " " + comparetext + " " + fieldText;
                } else {
                    // For a single-select "in" test, values go in unquoted. A list becomes an in
                    // clause, an empty value tests for blank, and a single value becomes equality.
                    if ("8".equals(compareOpion)) {
                        if (fieldValue.contains(",")) {
                            sqlTemp = sqlTemp + fieldName + " in (" + fieldValue + ")";
                        } else if (StringUtils.isEmpty(fieldValue)) {
                            sqlTemp = sqlTemp + " (" + fieldName + " = '' or " + fieldName + " is  null) ";
                        } else {
                            sqlTemp = sqlTemp + fieldName + " = " + fieldValue;
                        }
                        sqlText = sqlText + fieldShowName + " " + comparetext + " " + fieldText;
                    } else if ("9".equals(compareOpion)) {
                        if (fieldValue.contains(",")) {
                            sqlTemp = sqlTemp + " (" + fieldName + " not in (" + fieldValue + ") or " + fieldName + " is null) ";
                        } else if (StringUtils.isEmpty(fieldValue)) {
                            sqlTemp = sqlTemp + " (" + fieldName + " != '' and " + fieldName + " is not null) ";
                        } else {
                            sqlTemp = sqlTemp + " (" + fieldName + " != " + fieldValue + " or " + fieldName + " is null) ";
                        }
                    } else {
                        // Other codes use the mapped operator directly, adding an "or is null"
                        // alternative when containNull is set.
                        if (containNull) {
                            sqlTemp = sqlTemp + " (" + fieldName + " " + compareoptionStr + " " + fieldValue + " or " + fieldName + " is null) ";
                        } else {
                            sqlTemp = sqlTemp + fieldName + " " + compareoptionStr + " " + fieldValue;
                        }

                        sqlText = sqlText + fieldShowName + " " + comparetext + " " + fieldText;
                    }
                }
            } else if ("Number".equals(fieldType) || "Date".equals(fieldType)) {
                String quotes = "";
                // Date values are wrapped in single quotes; Number values are not.
                if (!"Number".equals(fieldType) || ((fieldValue.indexOf("PARM(") > -1) && !"Number".equals(fieldType))) {
                    quotes = "'";
                }
                String end = "";
                // like and not like append % only after the value, so they match values that start
                // with it.
                if ("6".equals(compareOpion) || "7".equals(compareOpion)) {
                    end = "%";
                }
                // Negative operators wrap the test in parentheses with an "or is null"
                // alternative, so it stays one unit when the group joins it with AND or OR.
                if (containNull) {
                    sqlTemp = sqlTemp + "(" + fieldName + " " + compareoptionStr + " " + quotes + fieldValue + end + quotes + " or " + fieldName + " is null) ";
                } else {
                    sqlTemp = sqlTemp + fieldName + " " + compareoptionStr + " " + quotes + fieldValue + end + quotes;
                }
                sqlText = sqlText + fieldShowName + " " + comparetext + " " + quotes + fieldText + quotes;
            } else if ("TimeComponent".equals(componentKey)) {
                String dateFormat = "";
                String start = "'";
                String end = "'";
                String dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
                if (dataBaseId.equalsIgnoreCase("mysql")) {
                    dateFormat = "%H:%i:%s";
                } else if (dataBaseId.equalsIgnoreCase("sqlserver")) {
                    dateFormat = "108";
                } else {
                    dateFormat = "hh24:mi:ss";
                }
                // Time values are always quoted, and negative operators also match NULL rows.
                if (containNull) {
                    sqlTemp = sqlTemp + " (" + fieldName + compareoptionStr + " " + start + fieldValue + end + " or " + fieldName + " is null) ";
                } else {
                    sqlTemp = sqlTemp + fieldName + compareoptionStr + " " + start + fieldValue + end;
                }
                sqlText = sqlText + fieldShowName + " " + comparetext + " '" + fieldText + "'";
            } else {
                // Remaining types compare as quoted strings against the nullString-wrapped column.
                // like codes wrap the value in %, and any single quote is doubled, so a'b becomes
                // 'a''b'.
                String start = "'";
                String end = "'";
                if ("6".equals(compareOpion) || "7".equals(compareOpion)) {
                    start = "'%";
                    end = "%'";
                }
                sqlTemp = sqlTemp + ebuilderDBUtil.nullString(fieldName, "") + compareoptionStr + " " + start + fieldValue.replace("'", "''") + end;
                sqlText = sqlText + fieldShowName + " " + comparetext + " '" + fieldText + "'";
            }
            // Callers always pass an empty sql, so the result is just this leaf's clause.
            sql = sql + sqlTemp;
        }
        return new SqlAndText(sql, sqlText);
    }


    /**
     * Requires rootdata to be parseable JSON. Nothing is written back unless check changed at
     * least one leaf.
     */
    public void checkAndUpdateSqlBeforeUse(ConditionEditor conditionEditor, Map<String, Field> objFieldsMap, FieldDao fieldDao) {
        JSONObject rootDataJson = JSONObject.parseObject(conditionEditor.getRootdata());
        if (rootDataJson.size() > 0) {
            check(objFieldsMap, rootDataJson, fieldDao);
            if (refreshedSql) {
                // Regenerates from the JSON that check mutated in place, so the saved rootdata,
                // SQL and text all reflect the rewritten leaves.
                SqlAndText sqlAndText = this.generateSql(rootDataJson.toJSONString());
                conditionEditor.setRootdata(rootDataJson.toJSONString());
                conditionEditor.setConditionsql(sqlAndText.getSql());
                conditionEditor.setConditiontext(sqlAndText.getSqlText());
                conditionalEditorDao.update(conditionEditor);
            }
        }
    }

    /**
     * Walks the tree like getSql. It throws on unknown fields and flips a leaf's multiSelect,
     * value and operator to match the field's current setting.
     */
    private void check(Map<String, Field> objFieldsMap, JSONObject dataJson, FieldDao fieldDao) {
        boolean isParent = dataJson.containsKey("isParent") ? dataJson.getBoolean("isParent") : false;
        if (isParent) {
            JSONArray datas = dataJson.containsKey("datas") ? dataJson.getJSONArray("datas") : new JSONArray();
            for (int i = 0; i < datas.size(); i++) {
                check(objFieldsMap, datas.getJSONObject(i), fieldDao);
            }
        } else {
            String fieldId = dataJson.containsKey("fieldId") ? dataJson.getString("fieldId") : "";
            boolean multiSelect = dataJson.containsKey("multiSelect") ? dataJson.getBoolean("multiSelect") : false;
            String componentKey = dataJson.containsKey("componentKey") ? dataJson.getString("componentKey") : "";
            // objFieldsMap is keyed by the id string. A missing field aborts with its show name,
            // looked up with -1 when the id can't be parsed.
            if (!objFieldsMap.containsKey(fieldId)) {
                String showName = Util.null2String(fieldDao.getShowNameById(Util.getLongValue(fieldId, -1L)));
                throw new AppException("条件存在错误，字段【" + showName + "】不存在");
            } else {
                boolean fieldMultiSelect = Boolean.parseBoolean(StringUtils.toString(objFieldsMap.get(fieldId).getMultiSelect()));
                // A mismatch is only corrected for components that SqlUtil.isDoMultiSelect
                // accepts; other components keep their stored flag.
                if (multiSelect != fieldMultiSelect && SqlUtil.isDoMultiSelect(componentKey)) {
                    dataJson.put("multiSelect", !multiSelect);
                    // When going from multi-select to single-select, only the first value and text
                    // are kept. Code 6 becomes equals (4), and every other code becomes not-equals
                    // (5).
                    if (multiSelect && !fieldMultiSelect) {
                        dataJson.put("fieldValue", dataJson.getString("fieldValue").split(",")[0]);
                        dataJson.put("fieldText", dataJson.getString("fieldText").split(",")[0]);
                        if ("6".equals(dataJson.getString("compareOpion"))) {
                            dataJson.put("compareOpion", "4");
                            dataJson.put("compareOpionlabel", SystemEnv.getHtmlLabelName(190330, "等于"));
                        } else {
                            dataJson.put("compareOpion", "5");
                            dataJson.put("compareOpionlabel", SystemEnv.getHtmlLabelName(190331, "不等于"));
                        }
                    } else if ("4".equals(dataJson.getString("compareOpion")) || "8".equals(dataJson.getString("compareOpion"))) {
                        dataJson.put("compareOpion", "6");
                        dataJson.put("compareOpionlabel", SystemEnv.getHtmlLabelName(190332, "包含"));
                    } else {
                        dataJson.put("compareOpion", "7");
                        dataJson.put("compareOpionlabel", SystemEnv.getHtmlLabelName(190333, "不包含"));
                    }
                    refreshedSql = true;

                }
            }
        }
    }


}
