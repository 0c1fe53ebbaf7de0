/*
 * Builds SQL WHERE fragments for physical tables that compare a field of the current form row with
 * a field of another table. Each type-specific method (multi-select, text, date, time, system
 * field) first writes a comparison into the module's conditionFieldSql. It then calls
 * getConditionValueSql, which wraps that comparison in an "exists (select 1 from <compare table> t
 * …)" subquery and passes it through the multi-physical-table service. For negated compare types
 * that also have a value-related join, getInvertConditionSql appends an extra "and … not in (…)"
 * clause. The EbConditionModule is shared mutable state, so its conditionFieldSql must be set
 * before the wrapper is called.
 */
package com.zalmevel.ebuilder.form.base.service.impl.plugin.condition.physical;

import com.zalmevel.ebuilder.form.base.entity.plugin.condition.EbConditionModule;
import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.EbConditionBuildService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.enums.ConditionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.handler.CommonConditionHandler;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.annotation.TableType;
import com.zalmevel.ebuilder.form.common.enums.TableTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 物理表条件构建逻辑类
 */
@TableType(TableTypeEnum.physical)
public class PhysicalEbConditionBuildServiceImpl implements EbConditionBuildService {
    /**
     * Column prefix for the compared table's fields; it matches the alias "t" that the exists
     * subqueries give to the compared table.
     */
    private static String compareFieldTableFix = " t.";
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    protected MultiPhysicalTableService multiPhysicalTableService;
    /**
     * Decides whether both column references are wrapped for casting. Non-MySQL databases always
     * get true. On MySQL it is false when either side is the "id" column (any case). Otherwise it
     * is true when either DB type is empty or the two differ, e.g. varchar vs int gives true and
     * varchar vs VARCHAR gives false.
     */
    public boolean getNeedCast(EbConditionModule ebConditionModule){
        if(!ebuilderDBUtil.isMysql()){
            return true;
        }
        if(ebuilderDBUtil.isMysql() && (Util.equalsIgnoreCase("id",ebConditionModule.getCompareFieldName()) || Util.equalsIgnoreCase("id",ebConditionModule.getFieldName()))){
            return false;
        }
        return !Util.isNotEmpty(ebConditionModule.getFieldDbType())
                || !Util.isNotEmpty(ebConditionModule.getCompareFieldDbType())
                || !Util.equalsIgnoreCase(ebConditionModule.getFieldDbType(), ebConditionModule.getCompareFieldDbType());
    }
    @Override
    public String getConditionValueSql(EbConditionModule ebConditionModule) {
        String tableName = Util.null2String(ebConditionModule.getCompareTableName());

        StringBuilder conditionValueSql = new StringBuilder();

        // A module flagged ignoreCast skips the database and type check entirely.
        boolean needCast = ebConditionModule.isIgnoreCast()?false:getNeedCast(ebConditionModule);

        // 最初始的form_table_data.
        String tableAlias = Util.isEmpty(ebConditionModule.getTableAlias()) ? " form_table_data." : ebConditionModule.getTableAlias() + ".";
        // With no table alias the current row is addressed as " form_table_data.", otherwise as
        // "<alias>.". getInvertConditionSql also uses the " form_table_data" alias for its inner
        // table.
        String joinCharName = ConditionBaseParser.getJoinCharName(tableAlias, ebConditionModule.getFieldName(), needCast);
        // 被对比字段
        String compareFieldName = ConditionBaseParser.getJoinCharName(compareFieldTableFix, ebConditionModule.getCompareFieldName(), needCast);

        // Maps the stored compare-type value to its SQL operator text; an unknown value gives an
        // empty operator.
        String compareType = ConditionTypeEnum.getCompareTypeByValue(ebConditionModule.getCompareType());

        boolean isMulCompareType = isMulCompareType(ebConditionModule);

        // An unknown compare type yields an empty string rather than a broken fragment, so callers
        // may append the result unconditionally.
        if (Util.isEmpty(compareType)) {
            return conditionValueSql.toString();
        }

        // When selfObjCondition is set, the output is only the bare comparison. There is no exists
        // wrapper, no compared-table select, no value-related SQL and no multi-physical transfer.
        boolean selfObjCondition = ebConditionModule.isSelfObjCondition();

        if (Util.isNotEmpty(ebConditionModule)) {
            // 判断id是否存在
            if(!selfObjCondition){
                // This parenthesis is closed at the end of the method, after the subquery text has
                // been transferred.
                conditionValueSql.append(" exists (");
            }
            StringBuilder existsFromSql = new StringBuilder();

            if(!selfObjCondition){
                // 主表关联关系
                existsFromSql.append("select 1 from ");
                existsFromSql.append(tableName);
                existsFromSql.append(" t ");
                // The trailing "and" requires a condition to follow. Each branch below appends
                // one, so the subquery never ends in a dangling "and".
                existsFromSql.append(" where t.delete_type = 0 and ");
            }

            // 添加条件
            if (Util.isNotEmpty(ebConditionModule.getConditionFieldSql())) {
                // A prebuilt comparison from the caller takes priority; every type-specific method
                // in this class sets it before calling here. Example: table "x" and "(a = t.b)"
                // give " exists (select 1 from x t  where t.delete_type = 0 and (a = t.b) ) ".
                existsFromSql.append(ebConditionModule.getConditionFieldSql());
            } else if (!isMulCompareType) {
                // Fallback comparison of the form "( <row field> <operator><t.compare field>)",
                // using the cast choice made above.
                existsFromSql.append(" ( ");
                existsFromSql.append(joinCharName);
                existsFromSql.append(" ");
                existsFromSql.append(compareType);
                existsFromSql.append(compareFieldName);
                existsFromSql.append(")");
            } else {
                existsFromSql.append(" ( ");
                existsFromSql.append(joinCharName);
                existsFromSql.append(" ");
                existsFromSql.append(compareType);
                existsFromSql.append(compareFieldName);
                existsFromSql.append(")");
            }
            // 写入关联关系
            if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql()) && !selfObjCondition) {
                // Appended directly after the condition with no separator, so the value-related
                // SQL must start with its own connector.
                existsFromSql.append(ebConditionModule.getValueRelatedSql());
            }

            String multiTableSql = existsFromSql.toString();
            if(!selfObjCondition){
                // With no logged-in employee, a blank employee carrying only the module's tenant
                // key is passed, so the transfer still has a tenant.
                SimpleEmployee currentEmp = UserUtils.getCurrentEmp();
                if(currentEmp==null){
                    currentEmp = new SimpleEmployee();
                    currentEmp.setTenantKey(ebConditionModule.getTenantKey());
                }
                // The alias "t" passed here is the same alias given to the compared table in the
                // subquery built above.
                multiTableSql = multiPhysicalTableService.multiPhysicalTableSqlTransfer(multiTableSql,"t"
                        ,ebConditionModule.getObj(),currentEmp);
            }


            conditionValueSql.append(multiTableSql);

            if(!selfObjCondition) {
                conditionValueSql.append(" ) ");
            }
        }

        return conditionValueSql.toString();
    }


    /**
     * 创建多选字段表单条件
     */
    @Override
    public String getMultiFieldCondition(EbConditionModule ebConditionModule) {
        // Builds the condition for multi-select fields, always with casting, and wraps the whole
        // result in " ( … ) ". With needNull set and an empty condition value, it emits "field is
        // null or field = ''" and skips the compared table. Otherwise it picks one of three
        // branches, stores the generated comparison in the module and delegates to
        // getConditionValueSql.
        StringBuilder sqlWhere = new StringBuilder();
        sqlWhere.append(" ( ");
        // 条件头
        String fieldName = ConditionBaseParser.getJoinCharName(ebConditionModule.getTablePrefix(), ebConditionModule.getFieldName(),true);
        // When value-related SQL exists, the field order passed to the handler below is swapped,
        // so the compared field comes first.
        String compareFieldName = ConditionBaseParser.getJoinCharName(compareFieldTableFix, ebConditionModule.getCompareFieldName(),true);
        // 多组件
        boolean isMul = isMulType(ebConditionModule);
        // 判断是否是全包含
        boolean isAggregate = ConditionTypeEnum.AGGREGATE.value().equals(ebConditionModule.getCompareType());
        // 判断是否是in
        boolean isIn = ConditionTypeEnum.IN.value().equals(ebConditionModule.getCompareType());
        // 是否是选择字段，默认不是
        boolean isCompareField = Util.isNotEmpty(ebConditionModule.getValueRelatedSql());

        // 预先判断空值的场景
        if (ebConditionModule.isNeedNull()
                && Util.isEmpty(ebConditionModule.getConditionValue())) {
            //@formatter:off
            sqlWhere.append(fieldName).append(" is null or ").append(fieldName).append(" = ''");
            //@formatter:on
        } else {
            // This branch handles multi-select components with AGGREGATE or UNAGGREGATE; IN is
            // taken by the next branch. The isAggregate flag tells the handler whether every value
            // must be contained.
            if (ComponentKeyUtil.isDoMultiSelect(ebConditionModule.getComponentKey()) && isMul && !isIn) {
                String aggregateSql;
                if(Util.isEmpty(ebConditionModule.getValueRelatedSql())) {
                    aggregateSql = CommonConditionHandler.getMultiFieldConditionForEbForm(fieldName, compareFieldName, ebConditionModule.getConditionValue(), isAggregate, "", true);
                }else{
                    aggregateSql = CommonConditionHandler.getMultiFieldConditionForEbForm(compareFieldName, fieldName, ebConditionModule.getConditionValue(), isAggregate, "", true);
                }
                // This overwrites any earlier conditionFieldSql on the shared module.
                // getConditionValueSql reads it on the very next line.
                ebConditionModule.setConditionFieldSql(aggregateSql);
                sqlWhere.append(getConditionValueSql(ebConditionModule));
                // For a negated compare type with a value-related join, the handler is called
                // again with the flag inverted. The resulting "and … not in" clause then excludes
                // rows whose compared values satisfy the opposite test.
                if(isMulCompareType(ebConditionModule) && Util.isNotEmpty(ebConditionModule.getValueRelatedSql())){
                    aggregateSql = CommonConditionHandler.getMultiFieldConditionForEbForm(compareFieldName, fieldName, ebConditionModule.getConditionValue(), !isAggregate, "", true);
                    ebConditionModule.setConditionFieldSql(aggregateSql);
                    sqlWhere.append(getInvertConditionSql(ebConditionModule));
                }
            } else if (ComponentKeyUtil.isDoMultiSelect(ebConditionModule.getComponentKey()) && isIn) {
                // In this branch isIn is always true, so the handler receives true for the main
                // test and false for the inverse.
                String inSql ;
                if(Util.isEmpty(ebConditionModule.getValueRelatedSql())) {
                    inSql = CommonConditionHandler.getMultiFieldConditionForEbForm(fieldName, compareFieldName, ebConditionModule.getConditionValue(), isIn, "", true);
                }else{
                    inSql = CommonConditionHandler.getMultiFieldConditionForEbForm(compareFieldName, fieldName, ebConditionModule.getConditionValue(), isIn, "", true);
                }
                ebConditionModule.setConditionFieldSql(inSql);
                sqlWhere.append(getConditionValueSql(ebConditionModule));
                if(isMulCompareType(ebConditionModule) && Util.isNotEmpty(ebConditionModule.getValueRelatedSql())){
                    inSql = CommonConditionHandler.getMultiFieldConditionForEbForm(compareFieldName, fieldName, ebConditionModule.getConditionValue(), !isIn, "", true);
                    ebConditionModule.setConditionFieldSql(inSql);
                    sqlWhere.append(getInvertConditionSql(ebConditionModule));
                }
            } else {
                // Fallback branch for other components or compare types. Negated types pass false
                // to the handler for the main test; for example, NEQ with a join first uses false,
                // then appends the inverse using true.
                boolean containValue = isMulCompareType(ebConditionModule);
                String aggregateSql = "";
                if(isCompareField) {
                    aggregateSql =  CommonConditionHandler.getMultiFieldConditionForEbForm(compareFieldName, fieldName, ebConditionModule.getConditionValue(), !containValue, "", true);
                }else{
                    aggregateSql =  CommonConditionHandler.getMultiFieldConditionForEbForm(fieldName, compareFieldName, ebConditionModule.getConditionValue(), !containValue, "", true);
                }

                ebConditionModule.setConditionFieldSql(aggregateSql);
                sqlWhere.append(getConditionValueSql(ebConditionModule));
                // 逆向判断
                if(containValue && isCompareField){
                    aggregateSql = CommonConditionHandler.getMultiFieldConditionForEbForm(compareFieldName, fieldName, ebConditionModule.getConditionValue(), containValue, "", true);
                    ebConditionModule.setConditionFieldSql(aggregateSql);
                    sqlWhere.append(getInvertConditionSql(ebConditionModule));
                }
            }
        }
        // Closes the parenthesis opened at the start, so the whole fragment can be combined with
        // other conditions.
        sqlWhere.append(" ) ");
        return sqlWhere.toString();
    }

    @Override
    public String getTextFieldCondition(EbConditionModule ebConditionModule){

        // Returns the module's own prebuilt conditionValueSql unchanged; it does not call
        // getConditionValueSql and adds no exists wrapper.
        StringBuilder conditionSB = new StringBuilder();

        conditionSB.append(ebConditionModule.getConditionValueSql());


        return conditionSB.toString();
    }


    /**
     * 日期的逻辑判断
     */
    @Override
    public String getDataFieldCondition(EbConditionModule ebConditionModule) {
        // Builds a date comparison without casting and wraps it in the exists subquery via the
        // module's conditionFieldSql.
        StringBuilder conditionSB = new StringBuilder();

        // 获取字段名
        String dateFieldName = ConditionBaseParser.getJoinCharName(ebConditionModule.getTablePrefix(),ebConditionModule.getFieldName(),false);
        // The compared date column carries the " t." prefix, the alias of the compared table
        // inside the exists subquery.
        String compareDateFieldName = ConditionBaseParser.getJoinCharName(compareFieldTableFix,ebConditionModule.getCompareFieldName(),false);

        // 开始构造
        String condition = CommonConditionHandler.generateDateConditon(dateFieldName, ebConditionModule.getCompareType(), compareDateFieldName, null, true);

        // 生成后续的查询动作
        StringBuilder conditionSql = new StringBuilder();
        // For negated types a row also matches when exactly one date is null. The result reads "
        // (cond or (a is not null and b is null ) or (b is not null and a is null ))", so
        // value-versus-null counts as different.
        if(isMulCompareType(ebConditionModule)){
            // a不为空而b为空的情况
            conditionSql.append(" (").append(condition).append(" or ")
            .append("(").append(dateFieldName).append(" is not null and ").append(compareDateFieldName)
            .append(" is null )");
            // 下面是反向
            conditionSql.append(" or ")
                    .append("(").append(compareDateFieldName).append(" is not null and ").append(dateFieldName)
                .append(" is null ))");
        }else{
            conditionSql.append(condition);
        }

        // Stored on the shared module so that getConditionValueSql uses it in place of its own
        // fallback comparison.
        ebConditionModule.setConditionFieldSql(conditionSql.toString());
        conditionSB.append(getConditionValueSql(ebConditionModule));

        return conditionSB.toString();
    }

    @Override
    public String getTimeFieldCondition(EbConditionModule ebConditionModule){
        // Reads the config strings of both the field and the compared field, so the module must
        // carry both field objects or this call fails.
        StringBuilder conditionSB = new StringBuilder();
        DataTransUtils.getDateFieldFormat(ebConditionModule.getField().getConfigString());
        DataTransUtils.getDateFieldFormat(ebConditionModule.getCompareField().getConfigString());

        // 获取字段名
        String fieldName = ConditionBaseParser.getJoinCharName(ebConditionModule.getTablePrefix(),ebConditionModule.getFieldName(),false);
        // Time columns are compared without casting.
        String compareFieldName = ConditionBaseParser.getJoinCharName(compareFieldTableFix,ebConditionModule.getCompareFieldName(),false);

        // The compare-type text is resolved to its enum and passed to the handler along with both
        // column names. The result becomes the inner condition of the exists subquery.
        String condition = CommonConditionHandler.buildCompareConditionStr(ConditionTypeEnum.getEnumByStr(ebConditionModule.getCompareType()),fieldName,compareFieldName,false,true);
        ebConditionModule.setConditionFieldSql(condition);
        conditionSB.append(getConditionValueSql(ebConditionModule));

        return conditionSB.toString();
    }


    @Override
    public String getSystemFieldCondtition(EbConditionModule ebConditionModule){
        // Builds conditions for system fields, using cast column names.
        StringBuilder conditionSB = new StringBuilder();
        String conditionValue = ebConditionModule.getConditionValue();
        // Values that are not a list of quoted values are passed through Util.converString. Values
        // that are such a list, or empty, are left as they are.
        if(Util.isNotEmpty(conditionValue) && !com.zalmevel.ebuilder.form.base.parser.condition.handler.CommonConditionHandler.QUOTED_VALUES.matcher(conditionValue).matches()){
            conditionValue = Util.converString(conditionValue);
        }
        ConditionTypeEnum.getCompareTypeByValue(ebConditionModule.getCompareType());

        String start = " ( ";

        String end = " ) ";

        //@formatter:off
        // 条件头
        String fieldName = ConditionBaseParser.getJoinCharName(ebConditionModule.getTablePrefix(), ebConditionModule.getFieldName(),true);
        // 被对比字段
        String compareFieldName = ConditionBaseParser.getJoinCharName(compareFieldTableFix, ebConditionModule.getCompareFieldName(),true);
        // The compare type must be non-null here, since equals is called on it. EQ returns the
        // module's prebuilt conditionValueSql as is.
        if(ebConditionModule.getCompareType().equals(ConditionTypeEnum.EQ.value())){
            //@formatter:on
            // 判断类型转为等于
            conditionSB.append(ebConditionModule.getConditionValueSql());
        }else{
            if(Util.isEmpty(ebConditionModule.getValueRelatedSql())) {
                // Without a value-related join, the other compare types use the standard exists
                // wrapper with whatever conditionFieldSql the module already holds.
                conditionSB.append(getConditionValueSql(ebConditionModule));
            }else{
                StringBuilder tableFieldSql = new StringBuilder();
                // With a join, it builds "( field not in ( select t.<col> from <table> t  where
                // field = t.<col><related> ) or field is null )". The related SQL therefore ends
                // up inside the subquery, and null field values also match.
                tableFieldSql.append(" select t.").append(ebConditionModule.getCompareFieldName()).append(" from ")
                        .append(ebConditionModule.getCompareTableName()).append(" t ").append(" where ")
                        .append(fieldName).append(" = ").append(compareFieldName);
                conditionSB.append(" ( ");
                conditionSB.append(fieldName).append(" not ").append(ConditionTypeEnum.IN.getCompareType()).append(" ( ").append(tableFieldSql);
                conditionSB.append(ebConditionModule.getValueRelatedSql());
                conditionSB.append(" ) ").append(" or ").append(fieldName).append(" is null ").append(" ) ");
            }
        }
        return conditionSB.toString();
    }





    /**
     * True for the negated compare types: UNAGGREGATE, NEQ, UNCONTAINS and UNLIKE. The compare
     * type must be non-null.
     */
    private static boolean isMulCompareType(EbConditionModule ebConditionModule) {
        return ebConditionModule.getCompareType().equals(ConditionTypeEnum.UNAGGREGATE.value())
                || ebConditionModule.getCompareType().equals(ConditionTypeEnum.NEQ.value())
                || ebConditionModule.getCompareType().equals(ConditionTypeEnum.UNCONTAINS.value())
                || ebConditionModule.getCompareType().equals(ConditionTypeEnum.UNLIKE.value());
    }

    /**
     * True for AGGREGATE, UNAGGREGATE and IN, the types that treat the field as a set of values.
     */
    private static boolean isMulType(EbConditionModule ebConditionModule) {
        return ebConditionModule.getCompareType().equals(ConditionTypeEnum.AGGREGATE.value())
                || ebConditionModule.getCompareType().equals(ConditionTypeEnum.UNAGGREGATE.value())
                || ebConditionModule.getCompareType().equals(ConditionTypeEnum.IN.value());
    }


    /**
     * Builds " and <prefix>id not in ( select id from <table> form_table_data  where exists (
     * select 1 from <compare table> t  where t.delete_type = 0 and <cond><related> )) ". Unlike
     * getConditionValueSql it always casts, ignores selfObjCondition and skips the multi-physical
     * transfer. Its leading " and " lets callers append it right after the main exists clause.
     */
    private String getInvertConditionSql(EbConditionModule ebConditionModule) {
        String tableName = Util.null2String(ebConditionModule.getCompareTableName());

        StringBuilder conditionValueSql = new StringBuilder();

        // 最初始的form_table_data.
        String tableAlias = Util.isEmpty(ebConditionModule.getTableAlias()) ? " form_table_data." : ebConditionModule.getTableAlias() + ".";
        String joinCharName = ConditionBaseParser.getJoinCharName(tableAlias, ebConditionModule.getFieldName(),true);
        // 被对比字段
        String compareFieldName = ConditionBaseParser.getJoinCharName(compareFieldTableFix, ebConditionModule.getCompareFieldName(),true);

        String compareType = ConditionTypeEnum.getCompareTypeByValue(ebConditionModule.getCompareType());

        boolean isMulCompareType = isMulCompareType(ebConditionModule);

        // An unknown compare type returns an empty string, so nothing is appended to the caller's
        // SQL.
        if (Util.isEmpty(compareType)) {
            return conditionValueSql.toString();
        }
        if (Util.isNotEmpty(ebConditionModule)) {
            // 主键
            String primaryKey = ebConditionModule.getTablePrefix() + "id";
            //@formatter:off
            conditionValueSql.append(" and ").append(primaryKey)
            .append(" not in  ( select id from  ");
            // The alias form_table_data matches the default alias used for the row field when the
            // module has no table alias. For example, prefix "m." makes the outer column "m.id".
            conditionValueSql.append(ebConditionModule.getTableName()).append(" form_table_data ");
            //@formatter:on

            // 判断id是否存在
            conditionValueSql.append(" where exists ( select 1 from ");
            // 主表关联关系
            conditionValueSql.append(tableName);
            conditionValueSql.append(" t ");
            conditionValueSql.append(" where t.delete_type = 0 and ");
            // 添加条件
            if (Util.isNotEmpty(ebConditionModule.getConditionFieldSql())) {
                conditionValueSql.append(ebConditionModule.getConditionFieldSql());
            } else if (!isMulCompareType) {
                conditionValueSql.append(" ( ");
                conditionValueSql.append(joinCharName);
                conditionValueSql.append(" ");
                conditionValueSql.append(compareType);
                conditionValueSql.append(compareFieldName);
                conditionValueSql.append(" ) ");
            } else {
                conditionValueSql.append(" ( ");
                conditionValueSql.append(joinCharName);
                conditionValueSql.append(" ");
                conditionValueSql.append(compareType);
                conditionValueSql.append(compareFieldName);
                conditionValueSql.append(" ) ");
            }
            // 写入关联关系
            if (Util.isNotEmpty(ebConditionModule.getValueRelatedSql())) {
                conditionValueSql.append(ebConditionModule.getValueRelatedSql());
            }
            // Closes both the exists subquery and the "not in" list opened above.
            conditionValueSql.append(" )) ");
        }
        return conditionValueSql.toString();
    }


}
