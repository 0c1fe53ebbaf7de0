/*
 * Rewrites SELECT statements for forms whose data is split between a main physical table and
 * subsidiary tables, and filters field lists so that fields stored in subsidiary tables can be
 * hidden. On the SQL path, a public multiPhysicalTableSqlTransfer overload first uses
 * getSubTableFieldMap to pick the subsidiary tables whose column names occur in the SQL text. The
 * string multiPhysicalTableSqlParser then guards special tokens, parses with JSqlParser, walks the
 * tree through sqlExpressionParser, processWhereExpression and processJoinExpression, and joins
 * each picked table onto the main table. A failed parse or rewrite is logged and the input SQL or
 * node is returned. The filter methods share one test, publicFieldDtoJudge combined with
 * isMultiPhysicalTable, and they take the ids to drop from getSubFieldIds; all table lookups go
 * through findAllTableName.
 */
package com.zalmevel.ebuilder.form.multiphysical;

import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.enums.FormTableType;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.common.form.physical.service.FormTableFieldService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ViewFilter;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.jsqlparser.Model;
import net.sf.jsqlparser.expression.BinaryExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 多物理表 sql 处理
 *
 */
@Component
public class MultiPhysicalTableService {
    private static final Logger log = LoggerFactory.getLogger(MultiPhysicalTableService.class);
    /**
     * Source of the table list for a form; findAllTableName is the only caller.
     */
    @Autowired
    private FormTableDynamicService formTableDynamicService;
    /**
     * Loads the fields of one physical table by its table id; callers wrap a null result into an
     * empty list.
     */
    @Autowired
    private FormTableFieldService formTableFieldService;
    @Autowired
    private ObjDao objDao;
    /**
     * Used only by filterListFields, to resolve a list id into the list that holds its object id.
     */
    @Autowired
    private EbCommonListDao listDao;

    /**
     * 指定启用多物理表功能的租户
     */
    @Value("${weaver.ebuilder.multiPhysicalTable.tenantKey:}")
    public List<String> enableMultiPhysicalTableTenantKey;

    /**
     * 多物理表配置数量
     */
    @Value("${weaver.ebuilder.multiPhysicalTable.multiPhysicalTableNum:1}")
    private int multiPhysicalTableNum;

    /**
     * Supplies the module fields that getAllColumnStr turns into a column list.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;
    /**
     * Decides per form whether it is multi-physical; isMultiPhysicalTable(Long, ...) calls it and
     * turns any failure into false.
     */
    @Autowired
    private FormAPIService formAPIService;

    /**
     * Rewrites only when the object passes isMultiPhysicalTable(Obj, ...), which needs the
     * "physical" table type; otherwise the SQL comes back untouched.
     */
    public String multiPhysicalTableSqlTransfer(String initSql, Obj obj, SimpleEmployee user) {
        if (isMultiPhysicalTable(obj, user)) {
            // Only subsidiary tables with at least one column name found in initSql are joined, so
            // a query touching no subsidiary column is parsed and printed again but gains no
            // joins.
            Map<String, List<FormTableField>> subTableFieldMap = getSubTableFieldMap(Long.valueOf(obj.getFormId()), user, initSql);
            return multiPhysicalTableSqlParser(initSql, subTableFieldMap);
        }
        return initSql;
    }

    /**
     * 该方法 mainTableAlas 是用来判断是select表的时候需要把 {tableAlas}.* 转换成 a1.xxx,a2.xxx,a3.xxx 而不是用 * 的情况
     *
     * @param initSql
     * @param mainTableAlas
     * @param obj
     * @param user
     * @return
     */
    public String multiPhysicalTableSqlTransfer(String initSql, String mainTableAlas, Obj obj, SimpleEmployee user) {
        // Expanding alias.* must happen before getSubTableFieldMap, so the column names written
        // into the SQL by the expansion are seen by its substring check and the matching
        // subsidiary tables get joined.
        if (isMultiPhysicalTable(obj, user)) {
            // Columns are looked up by the object id, while the tables in the next step are looked
            // up by the form id.
            initSql = replaceSelectAllColumn(initSql, mainTableAlas, obj.getId(), user);
            Map<String, List<FormTableField>> subTableFieldMap = getSubTableFieldMap(Long.valueOf(obj.getFormId()), user, initSql);
            return multiPhysicalTableSqlParser(initSql, subTableFieldMap);
        }
        return initSql;
    }

    public String multiPhysicalTableSqlTransfer(String initSql, Long formId, SimpleEmployee user) {
        // Same as the Obj overload but without the table type check, so the caller must already
        // know the form is physical.
        if (isMultiPhysicalTable(formId, user)) {
            Map<String, List<FormTableField>> subTableFieldMap = getSubTableFieldMap(formId, user, initSql);
            return multiPhysicalTableSqlParser(initSql, subTableFieldMap);
        }
        return initSql;
    }

    /**
     * 递归调用使用简单防环自调用
     *
     * @param sqlNode
     * @param tableFieldMap
     * @return
     */
    private Model sqlExpressionParser(Model sqlNode, Map<String, List<FormTableField>> tableFieldMap, int current, int maxCycles) {
        // 已经递归超出最大次数
        if (current >= maxCycles) {
            // Thrown before the try, so it escapes this call and is caught by the caller's catch
            // block one level up, which logs it and keeps its own node; the top-level call starts
            // at 0 with a cap of 10 and never throws here.
            throw new RuntimeException();
        }

        current++;
        try {
            if (sqlNode instanceof PlainSelect) {
                PlainSelect plainSelect = (PlainSelect) sqlNode;
                if (plainSelect.getWhere() != null) {
                    // The WHERE clause is rewritten first and written back into the same
                    // PlainSelect, so its subqueries are already processed when the whole body is
                    // handled below.
                    plainSelect.setWhere(processWhereExpression(plainSelect.getWhere(), tableFieldMap, current, maxCycles));
                }
                // The returned body may be a new tree parsed from text, not the instance passed
                // in, which is why the caller must use the return value.
                sqlNode = multiPhysicalTableSqlParser(plainSelect, tableFieldMap);
                return sqlNode;
            } else if (sqlNode instanceof SubSelect) {
                SubSelect subSelect = (SubSelect) sqlNode;
                // Nested subquery bodies recurse through this method with the raised counter, so
                // ten levels of nesting trigger the limit.
                Model newSelectBody = sqlExpressionParser(subSelect.getSelectBody(), tableFieldMap, current, maxCycles);
                subSelect.setSelectBody((SelectBody) newSelectBody);
                return subSelect;
            } else if (sqlNode instanceof SetOperationList) {
                SetOperationList setOperationList = (SetOperationList) sqlNode;
                List<SelectBody> selects = ((SetOperationList) sqlNode).getSelects();
                List<SelectBody> newSelects = new ArrayList<>();
                // Each branch of a UNION-style list is rewritten on its own against the same table
                // map, and the rebuilt list keeps the branch order.
                for (SelectBody e : selects) {
                    e = multiPhysicalTableSqlParser(e, tableFieldMap);
                    newSelects.add(e);
                }
                setOperationList.setSelects(newSelects);
                return setOperationList;
            }
        } catch (Exception e) {
            // 不影响正常使用只打印错误日志
            log.error("sqlExpressionParser err:", e);
        }
        // Also reached for node kinds not handled above, which pass through unchanged.
        return sqlNode;
    }

    /**
     * 若是处理失败或异常则返回原来的sql
     *
     * @param initSql
     * @param tableFieldMap
     * @return
     */
    private String multiPhysicalTableSqlParser(String initSql, Map<String, List<FormTableField>> tableFieldMap) {
        try {
            // 空就不用校验和处理了
            if (Util.isEmpty(initSql) || Util.isEmpty(tableFieldMap)) {
                // An empty table map means no subsidiary column was found in the SQL, so there is
                // nothing to join.
                return initSql;
            }
            // 对于{$publicdb}这种特殊 token 进行处理
            String preparedSql = preReplaceSql(initSql);
            // The cast to Select makes any non-SELECT statement fail here and fall into the catch,
            // which returns the original text.
            Select select = (Select) CCJSqlParserUtil.parse(preparedSql);
            SelectBody newSelectBody = (SelectBody) sqlExpressionParser(select.getSelectBody(), tableFieldMap, 0, 10);
            // A null body from the walk leaves the parsed body in place rather than producing an
            // empty statement.
            if (Util.isNotEmpty(newSelectBody)) {
                select.setSelectBody(newSelectBody);
            }
            String resultSql = select.toString();
            // Undoes preReplaceSql after printing, so the caller gets its own tokens and
            // parameters back.
            resultSql = afterReplaceSql(resultSql);
            return resultSql;
        } catch (Exception e) {
            log.error("multiPhysicalTableSqlParser error sql : " + initSql, e);
            return initSql;
        }
    }

    /**
     * Prepares text for the parser; afterReplaceSql reverses both steps in the opposite order.
     */
    private String preReplaceSql(String initSql) {
        // The {$publicdb} token is not valid SQL, so it is swapped for a plain identifier the
        // parser accepts and swapped back after printing.
        initSql = initSql.replace("{$publicdb}", "multiPhysicalTableSqlParser_publicDB");

        // Paired with SqlParserUtil.restoreParams in afterReplaceSql, which runs after the
        // statement is printed.
        return SqlParserUtil.replaceParamsWithQuotes(initSql);
    }

    private String afterReplaceSql(String initSql) {
        initSql = initSql.replace("multiPhysicalTableSqlParser_publicDB", "{$publicdb}");

        return SqlParserUtil.restoreParams(initSql);
    }

    /**
     * Rewrites one select body: a body reading FROM a subquery is rewritten inside that subquery,
     * and a body reading FROM a table gets the subsidiary joins; failures return the body as
     * passed in.
     */
    private SelectBody multiPhysicalTableSqlParser(SelectBody select, Map<String, List<FormTableField>> tableFieldMap) {
        try {
            // 空就不用校验和处理了
            if (Util.isEmpty(select) || Util.isEmpty(tableFieldMap)) {
                return select;
            }
            // A body that is not a PlainSelect throws ClassCastException here and is returned
            // unchanged by the catch.
            PlainSelect selectBody = (PlainSelect) select;

            //  SELECT * FROM ( SELECT uf.STAFF_ID as id FROM i_user_field uf
            if (selectBody.getFromItem() instanceof SubSelect) {
                SubSelect subSelect = (SubSelect) selectBody.getFromItem();
                if (subSelect.getSelectBody() instanceof SetOperationList) {
                    SetOperationList operationList = (SetOperationList) subSelect.getSelectBody();
                    if (Util.isNotEmpty(operationList)) {
                        List<SelectBody> bodyList = new ArrayList<>();
                        // Each branch of a set operation inside the FROM subquery is rewritten and
                        // the branches are put back in their original order.
                        for (SelectBody operationListSelect : operationList.getSelects()) {
                            SelectBody subSelectBody = multiPhysicalTableSqlParser(operationListSelect, tableFieldMap);
                            bodyList.add(subSelectBody);
                        }
                        operationList.setSelects(bodyList);
                    }
                    return select;
                } else if (subSelect.getSelectBody() instanceof PlainSelect) {

                    PlainSelect plainSelect = (PlainSelect) subSelect.getSelectBody();
                    // Recursion handles subqueries nested in FROM to any depth, each one adding
                    // its own joins.
                    plainSelect = (PlainSelect) multiPhysicalTableSqlParser(plainSelect, tableFieldMap);

                    // These joins come from the already rewritten inner body; any join whose right
                    // side is a subquery gets that subquery rewritten too.
                    List<Join> joins = plainSelect.getJoins();
                    List<Join> newJoins = new ArrayList<>();
                    if (Util.isNotEmpty(joins)) {
                        for (Join join : joins) {
                            Join newJoin = processJoinExpression(join, tableFieldMap);
                            newJoins.add(newJoin);
                        }
                    }
                    // When the inner query had no joins this sets an empty list rather than
                    // leaving null.
                    plainSelect.setJoins(newJoins);
                    subSelect.setSelectBody(plainSelect);
                }
                return select;
            }

            // 主表
            Table mainTable = (Table) selectBody.getFromItem();

            // Keys are the subsidiary table names chosen by getSubTableFieldMap, so only tables
            // whose columns appear in the SQL are joined.
            List<String> tableNames = new ArrayList<>(tableFieldMap.keySet());
            Map<String, Table> tableMap = SqlParserUtil.getTableMap(mainTable, tableNames, true);
            // Every subsidiary table is joined on the single column ID; for tables s1 and s2 the
            // map is {s1:[ID], s2:[ID]}, both keys sharing one list.
            Map<String, List<String>> defaultJoinOnMap = buildJoinOnMap(Collections.singletonList("ID"), tableFieldMap);
            // 添加引用的sub表
            List<FieldReplaceDTO> fieldReplaceDTOS = buildReplaceDTOList(mainTable.getName(), tableFieldMap);

            // Existing joins are passed in along with the main table, and the joins built from
            // them are appended after the body's current joins.
            List<Join> joins = SqlParserUtil.buildLeftJoin(selectBody.getJoins(), mainTable, tableMap, defaultJoinOnMap);
            selectBody.addJoins(joins);
            // Column references are replaced in the printed text, not in the tree, so the text is
            // parsed again to hand back a proper select body.
            String sql = SqlParserUtil.replaceField(fieldReplaceDTOS, tableMap, select.toString());
            select = ((Select) CCJSqlParserUtil.parse(sql)).getSelectBody();
            return select;
        } catch (Exception e) {
            log.error("multiPhysicalTableSqlParser error", e);
            return select;
        }
    }

    /**
     * Only a join whose right side is a subquery is changed, and it is changed in place; a join on
     * a plain table is returned as is.
     */
    private Join processJoinExpression(Join join, Map<String, List<FormTableField>> tableFieldMap) {
        FromItem rightItem = join.getRightItem();
        if (rightItem instanceof SubSelect) {
            SubSelect subSelect = (SubSelect) rightItem;
            SelectBody subSelectBody = multiPhysicalTableSqlParser(subSelect.getSelectBody(), tableFieldMap);
            subSelect.setSelectBody(subSelectBody);
        }
        return join;
    }

    /**
     * Walks a WHERE expression and rewrites every subquery it reaches, writing each rewritten
     * child back into its parent; expressions of any other kind are returned as is and are not
     * searched for subqueries.
     */
    private Expression processWhereExpression(Expression where, Map<String, List<FormTableField>> tableFieldMap, int current, int maxCycles) {
        if (where instanceof SubSelect) {
            SubSelect subSelect = (SubSelect) where;
            // A subquery inside the condition goes straight to the select-body rewriter, so it
            // gets its own subsidiary joins.
            SelectBody subSelectBody = multiPhysicalTableSqlParser(subSelect.getSelectBody(), tableFieldMap);
            subSelect.setSelectBody(subSelectBody);
        } else if (where instanceof BinaryExpression) {
            BinaryExpression binaryExpression = (BinaryExpression) where;
            // Both sides of a comparison or logical operator are visited, so a subquery on either
            // side of, for example, "a = (SELECT ...)" is reached.
            binaryExpression.setLeftExpression(processWhereExpression(binaryExpression.getLeftExpression(), tableFieldMap, current, maxCycles));
            binaryExpression.setRightExpression(processWhereExpression(binaryExpression.getRightExpression(), tableFieldMap, current, maxCycles));
        } else if (where instanceof AndExpression) {
            AndExpression andExpression = (AndExpression) where;
            andExpression.setLeftExpression(processWhereExpression(andExpression.getLeftExpression(), tableFieldMap, current, maxCycles));
            andExpression.setRightExpression(processWhereExpression(andExpression.getRightExpression(), tableFieldMap, current, maxCycles));
        } else if (where instanceof OrExpression) {
            OrExpression orExpression = (OrExpression) where;
            orExpression.setLeftExpression(processWhereExpression(orExpression.getLeftExpression(), tableFieldMap, current, maxCycles));
            orExpression.setRightExpression(processWhereExpression(orExpression.getRightExpression(), tableFieldMap, current, maxCycles));
        } else if (where instanceof ExistsExpression) {
            ExistsExpression existExpression = (ExistsExpression) where;
            // Only the right side is visited, since that is where an EXISTS keeps its subquery.
            existExpression.setRightExpression(processWhereExpression(existExpression.getRightExpression(), tableFieldMap, current, maxCycles));
        }
        return where;
    }

    /**
     * 构建连接表的连接条件
     *
     * @param onFieldList
     * @param tableFieldMap
     * @return
     */
    private static Map<String, List<String>> buildJoinOnMap(List<String> onFieldList, Map<String, List<FormTableField>> tableFieldMap) {
        Map<String, List<String>> joinOnMap = new HashMap<>();
        for (String tableName : tableFieldMap.keySet()) {
            joinOnMap.put(tableName, onFieldList);
        }
        return joinOnMap;
    }

    /**
     * key:字段名
     *
     * @param fieldReplaceDTOS
     * @return
     */
    private static Map<String, FieldReplaceDTO> getReplaceDTOMap(List<FieldReplaceDTO> fieldReplaceDTOS) {
        // Keyed by field name; when two DTOs list the same name, the one later in the input list
        // wins.
        Map<String, FieldReplaceDTO> result = new HashMap<>();
        for (FieldReplaceDTO fieldReplaceDTO : fieldReplaceDTOS) {
            List<String> fieldNames = fieldReplaceDTO.getFieldNames();
            for (String fieldName : fieldNames) {
                result.put(fieldName, fieldReplaceDTO);
            }
        }
        return result;
    }

    /**
     * 构建字段映射表
     *
     * @param tableFieldMap
     * @return
     */
    private static List<FieldReplaceDTO> buildReplaceDTOList(String mainTableName, Map<String, List<FormTableField>> tableFieldMap) {
        // Builds one DTO per subsidiary table with the main table name as source and null as the
        // third argument; an empty map gives an empty list.
        List<FieldReplaceDTO> dtoList = new ArrayList<>();
        if (Util.isNotEmpty(tableFieldMap)) {
            tableFieldMap.forEach((newTableName, fieldNameList) -> {
                dtoList.add(new FieldReplaceDTO(mainTableName, newTableName, null, fieldNameList));
            });
        }
        return dtoList;
    }

    /**
     * Picks subsidiary tables whose columns appear in the SQL and maps each table name to all of
     * its fields, not just the matched ones.
     */
    private Map<String, List<FormTableField>> getSubTableFieldMap(Long formId, SimpleEmployee user, String sql) {
        Map<String, List<FormTableField>> result = new HashMap<>();
        List<FormTable> tables = findAllTableName(formId, user);
        for (FormTable table : tables) {
            // The main table and any non-subsidiary tables are never added, so the result lists
            // only tables that need a join.
            if (FormTableType.SUBSIDIARY.equals(table.getTableType())) {
                // 子表
                List<FormTableField> formTableFields = Optional.ofNullable(formTableFieldService.listTableFieldByFormTableId(table.getId(), user)).orElse(new ArrayList<>());
                for (FormTableField formTableField : formTableFields) {
                    String columnName = formTableField.getColumnName();
                    // This is a plain substring test on the whole SQL; with columns amount and
                    // note in table s1, "select t.amount from ..." adds s1 with both fields, and a
                    // column name contained in a longer word also counts.
                    if (sql.contains(columnName)) {
                        result.put(table.getTableName(), formTableFields);
                        // One matching column is enough, so the remaining columns of this table
                        // are skipped.
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取字段id与其所在表名的映射
     *
     * @param formId
     * @param user
     * @return
     */
    public Map<Long, String> getFieldTableNameMap(Long formId, SimpleEmployee user) {
        // Covers every table of the form, the main table included; a field id found in two tables
        // keeps the table read last.
        Map<Long, String> result = new HashMap<>();
        List<FormTable> tables = findAllTableName(formId, user);
        for (FormTable table : tables) {
            List<FormTableField> formTableFields = Optional.ofNullable(formTableFieldService.listTableFieldByFormTableId(table.getId(), user)).orElse(new ArrayList<>());
            for (FormTableField formTableField : formTableFields) {
                result.put(formTableField.getFormField().getId(), table.getTableName());
            }
        }
        return result;
    }

    /**
     * 获取字段列名与其所在表名的映射
     *
     * @param formId
     * @param user
     * @return
     */
    public Map<String, String> getColumnNameTableNameMap(Long formId, SimpleEmployee user) {
        // Same walk as getFieldTableNameMap but keyed by column name, so equal column names in
        // different tables collapse to the table read last.
        Map<String, String> result = new HashMap<>();
        List<FormTable> tables = findAllTableName(formId, user);
        for (FormTable table : tables) {
            List<FormTableField> formTableFields = Optional.ofNullable(formTableFieldService.listTableFieldByFormTableId(table.getId(), user)).orElse(new ArrayList<>());
            for (FormTableField formTableField : formTableFields) {
                result.put(formTableField.getFormField().getColumnName(), table.getTableName());
            }
        }
        return result;
    }


    /**
     * Delegates with a null PublicFieldDto.
     */
    public List<ListField> filterListFields(List<ListField> fields, Long listId, SimpleEmployee user) {
        return filterListFields(fields, listId, user, null);
    }

    /**
     * Removes fields stored in subsidiary tables from a list view's field list; the form is found
     * through list, then object, and any missing step or error returns fields unchanged.
     */
    public List<ListField> filterListFields(List<ListField> fields, Long listId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
        try {
            com.zalmevel.ebuilder.form.common.entity.list.List list =
                    listDao.selectByPrimaryKey(listId);
            if (Util.isEmpty(list)) {
                return fields;
            }
            Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
            if (Util.isEmpty(obj)) {
                return fields;
            }

            if (Util.isNotEmpty(fields)) {
                // Filtering happens only when the caller asked for it, filter flag 2, and the form
                // is multi-physical.
                if (publicFieldDtoJudge(publicFieldDto) && isMultiPhysicalTable(Long.valueOf(obj.getFormId()), user)) {
                    // mutliTable holds comma-separated table ids whose fields must stay visible;
                    // getSubFieldIds leaves those tables out of the set to drop.
                    String mutliTables = publicFieldDto == null ? "" : publicFieldDto.getMutliTable();
                    List<Long> subFieldIds = getSubFieldIds(Long.valueOf(obj.getFormId()), user, mutliTables);
                    // Matches on the list field's fieldId against the form field ids collected
                    // from subsidiary tables.
                    return fields.stream().filter(field -> !subFieldIds.contains(field.getFieldId())).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            log.error("filterListFields: ", e);
        }
        return fields;
    }

    public List<FormField> filterFormFields(List<FormField> fields, Long formId, SimpleEmployee user) {
        return filterFormFields(fields, formId, user, null);
    }

    /**
     * Same filter as filterListFields but applied to form fields, using each field's own id.
     */
    public List<FormField> filterFormFields(List<FormField> fields, Long formId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
        try {
            if (Util.isNotEmpty(fields)) {
                if (publicFieldDtoJudge(publicFieldDto) && isMultiPhysicalTable(formId, user)) {
                    String mutliTables = publicFieldDto == null ? "" : publicFieldDto.getMutliTable();
                    List<Long> subFieldIds = getSubFieldIds(formId, user, mutliTables);
                    return fields.stream().filter(field -> !subFieldIds.contains(field.getId())).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            log.error("filterFormFields: ", e);
        }
        return fields;
    }

    public List<FormTableField> filterFormTableFields(List<FormTableField> fields, Long formId, SimpleEmployee user) {
        return filterFormTableFields(fields, formId, user, null);
    }

    /**
     * Same filter applied to table fields, comparing by the id of the form field each one wraps.
     */
    public List<FormTableField> filterFormTableFields(List<FormTableField> fields, Long formId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
        try {
            if (Util.isNotEmpty(fields)) {
                if (publicFieldDtoJudge(publicFieldDto) && isMultiPhysicalTable(formId, user)) {
                    String mutliTables = publicFieldDto == null ? "" : publicFieldDto.getMutliTable();
                    List<Long> subFieldIds = getSubFieldIds(formId, user, mutliTables);
                    return fields.stream().filter(field -> !subFieldIds.contains(field.getFormField().getId())).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            log.error("filterFormTableFields: ", e);
        }
        return fields;
    }

    /**
     * Filters search conditions by fieldId with no PublicFieldDto, and drops fields from every
     * subsidiary table since no table is kept visible.
     */
    public <T extends ViewFilter> List<T> filterSearchFields(List<T> fields, Obj obj, SimpleEmployee user) {
        try {
            Long formId = Util.getLongValue(obj.getFormId());
            if (Util.isNotEmpty(fields)) {
                if (publicFieldDtoJudge(null) && isMultiPhysicalTable(formId, user)) {
                    List<Long> subFieldIds = getSubFieldIds(formId, user);
                    return fields.stream().filter(field -> !subFieldIds.contains(field.getFieldId())).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            log.error("filterFields: ", e);
        }
        return fields;
    }

    public List<Field> filterFields(List<Field> fields, Long formId, SimpleEmployee user) {
        return filterFields(fields, formId, user, null, null);
    }

    public List<Field> filterFields(List<Field> fields, Obj obj, SimpleEmployee user) {
        return filterFields(fields, Util.getLongValue(obj.getFormId()), user, null, obj);
    }

    /**
     * The obj parameter is accepted but not read here; all subsidiary fields are dropped, with no
     * tables kept visible.
     */
    public List<Field> filterFields(List<Field> fields, Long formId, SimpleEmployee user, PublicFieldDto publicFieldDto, Obj obj) {
        try {
            if (Util.isNotEmpty(fields)) {
                if (publicFieldDtoJudge(publicFieldDto) && isMultiPhysicalTable(formId, user)) {
                    List<Long> subFieldIds = getSubFieldIds(formId, user);
                    return fields.stream().filter(field -> !subFieldIds.contains(field.getId())).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            log.error("filterFields: ", e);
        }
        return fields;
    }

    /**
     * Same filter for editable components, whose field id is converted with Util.getLongValue
     * before comparing.
     */
    public List<EditableComponent> filterFields(List<EditableComponent> fields, Long formId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
        try {
            if (Util.isNotEmpty(fields)) {
                if (publicFieldDtoJudge(publicFieldDto) && isMultiPhysicalTable(formId, user)) {
                    List<Long> subFieldIds = getSubFieldIds(formId, user);
                    return fields.stream().filter(field -> !subFieldIds.contains(Util.getLongValue(field.getFieldId()))).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            log.error("filterFields: ", e);
        }
        return fields;
    }

    public List<Map<String, Object>> filterMapFields(List<Map<String, Object>> fields, Long formId,
                                                     SimpleEmployee user, String filterIdName) {
        return filterMapFields(fields, formId, user, filterIdName, null);
    }

    /**
     * Each map row is matched by the value stored under filterIdName, converted to a long before
     * the comparison.
     */
    public List<Map<String, Object>> filterMapFields(List<Map<String, Object>> fields, Long formId,
                                                     SimpleEmployee user, String filterIdName, PublicFieldDto publicFieldDto) {
        try {
            if (Util.isNotEmpty(fields)) {
                if (publicFieldDtoJudge(publicFieldDto) && isMultiPhysicalTable(formId, user)) {
                    List<Long> subFieldIds = getSubFieldIds(formId, user);
                    return fields.stream().filter(field -> !subFieldIds.contains(Util.getLongValue(field.get(filterIdName)))).collect(Collectors.toList());
                }
            }
        } catch (Exception e) {
            log.error("filterMapFields: ", e);
        }
        return fields;
    }

    public List<FormFieldDto> filterFormFieldDtos(List<FormFieldDto> fields, SimpleEmployee user) {
        return filterFormFieldDtos(fields, user, null);
    }

    /**
     * The form id comes from the first element only, so all elements are expected to belong to one
     * form.
     */
    public List<FormFieldDto> filterFormFieldDtos(List<FormFieldDto> fields, SimpleEmployee user, PublicFieldDto publicFieldDto) {
        try {
            if (Util.isNotEmpty(fields)) {
                if (publicFieldDtoJudge(publicFieldDto)) {
                    FormFieldDto formFieldDto = fields.get(0);
                    Long formId = formFieldDto.getFormId();
                    if (isMultiPhysicalTable(formId, user)) {
                        List<Long> subFieldIds = getSubFieldIds(formId, user);
                        return fields.stream().filter(field -> !subFieldIds.contains(field.getFieldId())).collect(Collectors.toList());
                    }
                }
            }
        } catch (Exception e) {
            log.error("filterMapFields: ", e);
        }
        return fields;
    }

    /**
     * publicFieldDto 不为空且 multiPhysicalTableFieldFilter 为 2 时才需要过滤
     *
     * @param publicFieldDto
     * @return
     */
    public boolean publicFieldDtoJudge(PublicFieldDto publicFieldDto) {
        return Util.isNotEmpty(publicFieldDto)
                && Util.equals(2, publicFieldDto.getMultiPhysicalTableFieldFilter());
    }

    /**
     * Objects whose table type is not "physical" are never treated as multi-physical, whatever the
     * form says.
     */
    public boolean isMultiPhysicalTable(Obj obj, SimpleEmployee user) {
        // 不是物理表的不接受
        if ("physical".equals(obj.getTableType())) {
            return isMultiPhysicalTable(Util.getLongValue(obj.getFormId()), user);
        }
        return false;
    }

    /**
     * 如果是多物理表就返回 true 不是返回 false
     *
     * @param formId
     * @param user
     * @return
     */
    public boolean isMultiPhysicalTable(Long formId, SimpleEmployee user) {
        // Any failure of the remote check is logged and read as false, so callers fall back to the
        // unchanged SQL or field list.
        try {
            return formAPIService.isMultiPhysicalTable(formId, user);
        } catch (Exception e) {
            log.error("needFilter", e);
        }
        return false;
    }

    /**
     * 是否启用多物理表配置
     *
     * @param formId
     * @param user
     * @param obj
     * @return
     */
    public boolean enableMultiPhysicalTable(Long formId, SimpleEmployee user, Obj obj) {
        // Reads the object's own switch, unlike isMultiPhysicalTable, which asks the form service;
        // a missing object is loaded by form id and tenant first.
        try {
            if (Util.isEmpty(obj)) {
                obj = objDao.getObjByFormId(formId, user.getTenantKey());
            }
            // Only the value 1 means enabled; a lookup failure or a missing object ends up as
            // false through the catch.
            return Util.equals(obj.getEnableMultiPhysicalTable(), 1);
        } catch (Exception e) {
            log.error("enableMultiPhysicalTable: ", e);
        }
        return false;
    }

    public List<FormTable> findAllTableName(Long formId, SimpleEmployee user) {
        // Every table lookup in this class goes through here with the same fixed argument.
        return formTableDynamicService.findAllTableName(formId, Collections.singletonList(0), user);
    }

    public List<Long> getSubFieldIds(Long formId, SimpleEmployee user) {
        return getSubFieldIds(formId, user, "");
    }

    /**
     * Returns ids of all form fields stored in subsidiary tables, except tables listed in
     * multiTables; for example "11,12" keeps the fields of tables 11 and 12 out of the result.
     */
    public List<Long> getSubFieldIds(Long formId, SimpleEmployee user, String multiTables) {
        List<Long> result = new ArrayList<>();
        if (Util.isNotEmpty(formId)) {
            List<FormTable> tables = findAllTableName(formId, user);
            // An empty multiTables skips this step, so every subsidiary table contributes its
            // fields.
            if (Util.isNotEmpty(multiTables)) {
                List<Long> multiTableIds =
                        Arrays.stream(multiTables.split(","))
                                .map(tableId -> Util.getLongValue(tableId))
                                .collect(Collectors.toList());
                tables = tables.stream().filter(formTable ->
                        !multiTableIds.contains(formTable.getId())
                ).collect(Collectors.toList());
            }
            for (FormTable table : tables) {
                if (FormTableType.SUBSIDIARY.equals(table.getTableType())) {
                    // 子表
                    List<FormTableField> formTableFields = Optional.ofNullable(formTableFieldService.listTableFieldByFormTableId(table.getId(), user)).orElse(new ArrayList<>());
                    for (FormTableField formTableField : formTableFields) {
                        FormField formField = formTableField.getFormField();
                        // Table fields without a form field add no id.
                        if (Util.isNotEmpty(formField)) {
                            result.add(formField.getId());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取列表多物理表配置
     *
     * @param objId
     * @param user
     * @return
     */
    public ListMultiTableVO getListMultiTable(Long objId, SimpleEmployee user) {
        // An empty VO is the answer for a missing object, a non-physical object or a disabled
        // switch; the count and table list are set only when the switch is on.
        ListMultiTableVO listMultiTableVO = new ListMultiTableVO();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null || !"physical".equals(obj.getTableType())) {
            return listMultiTableVO;
        }

        if (enableMultiPhysicalTable(Util.getLongValue(obj.getFormId()), user, obj)) {
            listMultiTableVO.setMultiPhysicalTableNum(multiPhysicalTableNum);
            List<FormTable> tables = Optional.ofNullable(findAllTableName(Util.getLongValue(obj.getFormId()), user)).orElse(Collections.emptyList());
            // Only subsidiary tables are offered; when none exist the VO keeps the count but has
            // no table list.
            tables = tables.stream().filter(table -> FormTableType.SUBSIDIARY.equals(table.getTableType())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(tables)) {
                return listMultiTableVO;
            }
            List<ListMultiTableVO.ListFormTableVO> formTableVOS = new ArrayList<>(tables.size());
            tables.forEach(table -> {
                // ListFormTableVO is an inner class, so each instance is created through the outer
                // VO.
                ListMultiTableVO.ListFormTableVO listFormTableVO = listMultiTableVO.new ListFormTableVO();
                listFormTableVO.setId(table.getId());
                listFormTableVO.setName(table.getFormName());
                formTableVOS.add(listFormTableVO);
            });
            listMultiTableVO.setFormTables(formTableVOS);
        }
        return listMultiTableVO;
    }

    public Map<Long, String> getTableNameMap(Long formId, SimpleEmployee user) {
        try {
            List<FormTable> tables = findAllTableName(formId, user);
            // Collectors.toMap throws on a duplicate id or a null table name, and the catch then
            // turns that into an empty map.
            return tables.stream().collect(Collectors.toMap(IdEntity::getId, FormTable::getTableName));
        } catch (Exception e) {
            log.error("getTableNameMap: ", e);
        }
        return new HashMap<>();
    }

    public List<FormTable> findAllTable(Long formId, boolean excludeMainTable, SimpleEmployee user) {
        List<FormTable> allTables = findAllTableName(formId, user);
        // The main table is dropped only on request and only when the list is not empty; otherwise
        // the full list from findAllTableName is returned.
        if (excludeMainTable && Util.isNotEmpty(allTables)) {
            return allTables.stream()
                    .filter(table -> !FormTableType.MAIN.equals(table.getTableType()))
                    .collect(Collectors.toList());
        }
        return allTables;
    }

    /**
     * Builds a comma-separated column list of the object's fields for a select clause, each
     * prefixed with tableName; columns a and b with name "t" give "t.a,t.b".
     */
    public String getAllColumnStr(String tableName, Long objId, SimpleEmployee user) {
        String columnStr = "";
        PublicFieldDto publicFieldDto = new PublicFieldDto();
        // Asks for form_data_id as a system field, so that column is included with the object's
        // own fields.
        publicFieldDto.setSystemFieldEnumList(Collections.singletonList(SystemFieldEnum.form_data_id));
        List<ModuleField> fields = fieldPublicDao.getFields(objId, null, user.getTenantKey(), publicFieldDto);
        if (Util.isNotEmpty(fields)) {
            columnStr = fields.stream()
                    .filter(e -> Util.isNotEmpty(e.getColumnName()) && Util.isEmpty(e.getSubFormId()))
                    .map(s -> tableName + "." + s.getColumnName())
                    .collect(Collectors.joining(","));
        }
        return columnStr;
    }

    /**
     * Replaces every occurrence of tableName + ".*" with the explicit column list, and leaves the
     * SQL unchanged when that text is absent.
     */
    public String replaceSelectAllColumn(String initSql, String tableName, Long objId, SimpleEmployee user) {
        if (initSql.contains(tableName + ".*")) {
            String allColumnStr = getAllColumnStr(tableName, objId, user);
            initSql = initSql.replace(tableName + ".*", allColumnStr);
        }
        return initSql;
    }
}
