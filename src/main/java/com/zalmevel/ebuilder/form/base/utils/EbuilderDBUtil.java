/*
 * Builds SQL fragments whose syntax differs by database: string concatenation, null defaults, date
 * conversion, grouped string aggregation, conditional expressions, casts and comma-list membership
 * tests. Each one is chosen by comparing a database id with MyBatis-Plus DbType names. The
 * instance methods branch on dataBaseId, which init fills once at bean startup from DatabaseUtil,
 * so they depend on the Spring container having run init first. The static helpers cannot see that
 * field, so escapeLiteral reads WeaDatabaseIdProvider.databaseId, and strJoin, partInSql and
 * getCharWhenSplit all quote through it. partInSql also splits long IN lists into chunks of
 * MAX_IN_SIZE and can emit ? placeholders, appending the values to a caller-owned parameter list.
 */
package com.zalmevel.ebuilder.form.base.utils;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.baomidou.mybatisplus.annotation.DbType;
import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.common.mybatis.baseConfig.WeaDatabaseIdProvider;
import com.zalmevel.common.mybatis.util.DatabaseUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 数据库兼容类
 */
@Component
public class EbuilderDBUtil {

    /**
     * Largest number of values partInSql puts in one IN list; longer lists are split into chunks
     * of this size and joined with OR.
     */
    public static final int MAX_IN_SIZE = 1000;

    /**
     * Database id used by every instance dialect switch, compared ignoring case with
     * DbType.getDb() names; it stays null until init runs.
     */
    private String dataBaseId;

    public String getDataBaseId() {
        return dataBaseId;
    }

    /**
     * Runs once after the bean is constructed; most instance methods call
     * dataBaseId.equalsIgnoreCase, so calling them before this point throws NullPointerException.
     */
    @PostConstruct
    public void init() {
        dataBaseId = Util.null2String(DatabaseUtil.getDatabaseId());
    }

    /**
     * like 查找的连接字符串
     *
     * @param characters 待连接的字符串集合
     * @return 返回SQL串，格式如： `concat(expression1,expression2)`
     */
    public String likeCharactersJoin(List<String> characters) {
        // Null and empty lists both yield an empty string; CharactersJoin repeats the same check,
        // so the result matches calling it directly.
        if (CollectionUtils.isEmpty(characters)) {
            return "";
        }
        return CharactersJoin(characters);
    }

    /**
     * 字符串连接
     *
     * @param characters 待连接的字符串集合
     * @return 返回SQL串，格式如： `concat(expression1,expression2)`
     */
    public String CharactersJoin(List<String> characters) {
        String result = "";
        if (CollectionUtils.isEmpty(characters)) {
            return result;
        }
        // Example with [a, b, c]: MySQL gives concat(a,b,c), SQL Server gives a+b+c, and every
        // other database gets concat(concat(a,b),c).
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            // mysql
            String charactersString = String.join(",", characters);
            result = "concat(" + charactersString + ")";
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            // sqlserver
            result = String.join("+", characters);
        } else {
            // oracle 等：concat 只接受两个参数，逐层嵌套
            String tempConcat = "";
            int size = characters.size();
            // A list holding exactly one expression skips this block, so on these databases the
            // result stays an empty string rather than the lone expression.
            if (size >= 2) {
                tempConcat = "concat(" + characters.get(0) + "," + characters.get(1) + ")";
                // Each further element wraps the accumulated expression as the first argument of a
                // new two-argument concat.
                for (int i = 2; i < characters.size(); i++) {
                    tempConcat = "concat(" + tempConcat + "," + characters.get(i) + ")";
                }
            }
            result = tempConcat;
        }
        return result;
    }

    //数据库类型判断方法
    public boolean checkDbType(String dbType) {
        // Compares with the id captured by init, not with the provider value that escapeLiteral
        // and the Oracle-like part of Group_Concat read directly.
        return dataBaseId.equalsIgnoreCase(dbType);
    }

    public boolean isMysql() {
        return checkDbType(DbType.MYSQL.getDb());
    }

    public boolean isSqlserver() {
        return checkDbType(DbType.SQL_SERVER.getDb());
    }

    public boolean isOracle() {
        return checkDbType(DbType.ORACLE.getDb());
    }

    public boolean isDM() {
        return checkDbType(DbType.DM.getDb());
    }

    public boolean isPostgre() {
        return checkDbType(DbType.POSTGRE_SQL.getDb());
    }

    public boolean isOscar() {
        return checkDbType(DbType.OSCAR.getDb());
    }

    /**
     * sql片段不同数据库代替判空
     */
    public String nullString(String fieldName, String defaultValue) {
        String result = "";
        // defaultValue is placed between single quotes as given, so it is always a string literal;
        // for example MySQL with (score, 0) gives ifnull(score,'0'). A database id matching none
        // of the branches yields an empty string.
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            // mysql
            result = "ifnull(" + fieldName + ",'" + defaultValue + "')";
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            // sqlserver
            result = "isnull(" + fieldName + ",'" + defaultValue + "')";
        } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            //Oracle
            result = "nvl(" + fieldName + ",'" + defaultValue + "')";
        } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb()) || isDM() || isOscar()) {
            //Postgre, DM & Oscar
            result = "COALESCE(" + fieldName + ",'" + defaultValue + "')";
        }
        return result;
    }

    /**
     * 数据库的数据转换方法
     */
    public String StringToDate(String fieldName, String dateFormat) {
        String result = "";
        // On SQL Server dateFormat goes unquoted as the third CONVERT argument; every database
        // other than MySQL and SQL Server falls to to_date with a quoted format.
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            // mysql
            result = "STR_TO_DATE(" + fieldName + ",'" + dateFormat + "')";
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            // sqlserver
            result = "CONVERT(datetime, " + fieldName + "," + dateFormat + ")";
        } else {
            //Oracle & postgres
            result = "to_date(" + fieldName + ",'" + dateFormat + "')";
        }
        return result;
    }

    /**
     * group_concat 字符串合并
     *
     * @param fieldName : 查询结果中的字段名称
     * @param tableName : group_concat所在表格
     * @param alias     ： 字段别名
     * @return
     */
    public String Group_Concat(String fieldName, String tableName, String alias) {
        // Delegates to the five-argument overload with isPhysical false and the default comma
        // separator, so the subquery takes the formdata_detail form.
        return Group_Concat(fieldName, tableName, alias, "", false);
    }

    /**
     * group_concat 字符串合并
     *
     * @param fieldName  : 查询结果中的字段名称
     * @param tableName  : group_concat所在表格
     * @param alias      ： 字段别名
     * @param fieldId:   : 内嵌查询中的fieldid
     * @param isPhysical : 是新表还是旧表
     * @param separator  分隔符
     * @return
     */
    public String Group_Concat(String fieldName, String tableName, String alias, String fieldId, boolean isPhysical, String separator) {
        // Returns the part of a correlated subquery after SELECT: the aggregate with its alias,
        // then FROM tableName and a WHERE clause. With isPhysical, rows match by form_table_id =
        // form_table_data.id. Otherwise data_details must be among the ids of formdata_detail rows
        // whose form_data equals EBDF_DATA.form_data_id. fieldId, separator and the names are
        // concatenated as given.
        String result = "";
        // Only the non-physical branches read this, and there it is always EBDF_DATA.; the
        // physical branches name form_table_data directly.
        String tableAlias = "EBDF_DATA.";
        if (isPhysical) {
            tableAlias = "form_table_data.";
        }
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            if (isPhysical) {
                result = " GROUP_CONCAT(" + fieldName + " SEPARATOR '" + separator + "') " + alias + " from  " + tableName +
                        "  where form_table_id = form_table_data.id and field_id = " + fieldId;
            } else {
                result = " GROUP_CONCAT(" + fieldName + " SEPARATOR '" + separator + "') " + alias + " from  " + tableName +
                        "  where data_details in(select id from formdata_detail where form_data = " + tableAlias + "form_data_id and field_id= " + fieldId + " ) ";
            }
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            if (isPhysical) {
                // FOR xml path('') concatenates the separator-prefixed values into one string, and
                // stuff(..., 1, 1, '') deletes its first character; with a one-character separator
                // that is the leading separator, so ',a,b' becomes 'a,b'.
                result = " distinct [" + alias + "] = stuff((SELECT " + "'" + separator + "'" + " + [" + fieldName + "]" +
                        " FROM " + tableName + " t where form_table_id = form_table_data.id and field_id = " + fieldId + " FOR xml path('')), 1, 1, '') ";
            } else {
                result = " distinct [" + alias + "] = stuff((SELECT " + "'" + separator + "'" + " + [" + fieldName + "]" +
                        " FROM " + tableName + " t where data_details in (select id from formdata_detail where form_data = " + tableAlias + "form_data_id and field_id = " + fieldId + ")" +
                        " FOR xml path('')), 1, 1, '') ";
            }
        } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            // A fieldName or alias equal to content, ignoring case, is double-quoted for
            // PostgreSQL; the reassignment only affects this call.
            if (fieldName.equalsIgnoreCase("content")) {
                fieldName = "\"content\"";
            }
            if (alias.equalsIgnoreCase("content")) {
                alias = "\"content\"";
            }
            if (isPhysical) {
                result = " string_agg(" + fieldName + ",'" + separator + "') " + alias + " from  " + tableName +
                        "  where form_table_id = form_table_data.id and field_id = " + fieldId;
            } else {
                result = " string_agg(" + fieldName + ",'" + separator + "') " + alias + " from  " + tableName +
                        "  where data_details in(select id from formdata_detail where form_data = " + tableAlias + "form_data_id and field_id= " + fieldId + " ) ";
            }
        } else {
            //oracle 和 达梦目前有一些差别 但是分隔符都是","（分隔符目前支持自定义）时逻辑相同
            if (!",".equals(separator) && (WeaDatabaseIdProvider.databaseId.equalsIgnoreCase(DbType.ORACLE.getDb()) ||
                    WeaDatabaseIdProvider.databaseId.equalsIgnoreCase(DbType.OSCAR.getDb()))) {
                if (isPhysical) {
                    // Values are cast to varchar(4000) before aggregation, and the listagg result
                    // is passed through to_char.
                    result = " to_char(listagg(cast(" + fieldName + " as varchar(4000)),'" + separator + "') WITHIN GROUP( ORDER  BY " + fieldName + ") ) " + alias + " from  " + tableName +
                            "  where form_table_id = form_table_data.id and field_id = " + fieldId;
                } else {
                    result = " to_char(listagg(cast(" + fieldName + " as varchar(4000)),'" + separator + "') WITHIN GROUP( ORDER  BY " + fieldName + ") ) " + alias + " from  " + tableName +
                            "  where data_details in(select id from formdata_detail where form_data = " + tableAlias + "form_data_id and field_id= " + fieldId + " ) ";
                }
            } else if (!",".equals(separator) && WeaDatabaseIdProvider.databaseId.equalsIgnoreCase(DbType.DM.getDb())) {
                if (isPhysical) {
                    result = " to_char(listagg(cast(" + fieldName + " as varchar(4000)),'" + separator + "') WITHIN GROUP( ORDER  BY id) ) " + alias + " from  " + tableName +
                            "  where form_table_id = form_table_data.id and field_id = " + fieldId;
                } else {
                    result = " to_char(listagg(cast(" + fieldName + " as varchar(4000)),'" + separator + "') WITHIN GROUP( ORDER  BY id) ) " + alias + " from  " + tableName +
                            "  where data_details in(select id from formdata_detail where form_data = " + tableAlias + "form_data_id and field_id= " + fieldId + " ) ";
                }
            } else {
                //使用 wm_concat 数据库提供函数
                if (isPhysical) {
                    // wm_concat takes no separator argument; this path is reached when the
                    // separator is a comma or the provider id is none of Oracle, Oscar and DM.
                    result = " to_char(wm_concat(cast(" + fieldName + " as varchar(4000)))) " + alias + " from  " + tableName +
                            "  where form_table_id = form_table_data.id and field_id = " + fieldId;
                } else {
                    result = " to_char(wm_concat(cast(" + fieldName + " as varchar(4000)))) " + alias + " from  " + tableName +
                            "  where data_details in(select id from formdata_detail where form_data = " + tableAlias + "form_data_id and field_id= " + fieldId + " ) ";
                }
            }
        }
        return result;
    }

    /**
     * group_concat 字符串合并
     *
     * @param fieldName  : 查询结果中的字段名称
     * @param tableName  : group_concat所在表格
     * @param alias      ： 字段别名
     * @param fieldId:   : 内嵌查询中的fieldid
     * @param isPhysical : 是新表还是旧表
     * @return
     */
    public String Group_Concat(String fieldName, String tableName, String alias, String fieldId, boolean isPhysical) {
        // Fixes the separator to a comma, which on the Oracle-like branch selects the wm_concat
        // form.
        return Group_Concat(fieldName, tableName, alias, fieldId, isPhysical, ",");
    }


    /**
     * group_concat 字符串合并
     *
     * @param fieldName : 查询结果中的字段名称
     * @param alias     ： 字段别名
     * @param fieldId:  : 内嵌查询中的fieldid
     */
    @Deprecated
    public String Group_Concat_Options(String fieldName, String alias, String fieldId) {
        return null;
    }

    /**
     * if函数
     *
     * @param test    : 判断条件
     * @param thenSql : 正确语句
     * @param elseSql : 错误语句
     * @param alias   : 别名
     */
    public String ifFunction(String test, String thenSql, String elseSql, String alias) {
        // MySQL gets if(test,then,else); every other database gets the equivalent CASE expression.
        // Example on SQL Server: ('a>1', '1', '0', 'flag') gives ' case when a>1 then 1 else 0 end
        // as flag'.
        String result = "";
        //判断条件不完整  直接返回空
        if (Util.isEmpty(test) || Util.isEmpty(thenSql) || Util.isEmpty(elseSql)) {
            return result;
        }
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            // mysql
            result = " if(" + test + "," + thenSql + "," + elseSql + ")";
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            // sqlserver
            result = " case when " + test + " then " + thenSql + " else " + elseSql + " end ";
        } else {
            //Oracle
            result = " case when " + test + " then " + thenSql + " else " + elseSql + " end ";
        }
        if (Util.isNotEmpty(alias)) {
            result += " as " + alias;
        }
        return result;
    }

    /**
     * cast() 函数
     *
     * @param fieldname
     * @return
     */
    public String castFunction(String fieldname) {
        // Passes a null length, which castFunction treats as absent, so the default-length type
        // from charStr() is used.
        return castFunction(fieldname, null);
    }

    /**
     * cast() 函数
     *
     * @param fieldName
     * @param fieldLen
     * @return
     */
    public String castFunction(String fieldName, String fieldLen) {
        String result = "";
        //判断条件不完整  直接返回空
        if (Util.isEmpty(fieldName)) {
            return result;
        }
        // Example on Oracle: ('name', '50') gives ' cast(name as varchar2(50) )', and ('name',
        // null) gives ' cast(name as varchar2(1000) )'.
        boolean inputFieldLen = Util.isNotEmpty(fieldLen);
        result = " cast(" + fieldName + " as " + (inputFieldLen ? charStr(fieldLen) : charStr()) + " )";
        return result;
    }

    /**
     * 不同数据库的字符串类型，Oracle 等默认1000长度
     *
     * @return
     */
    public String charStr() {
        // MySQL casts use char, SQL Server and PostgreSQL use plain varchar, and every other
        // database, DM and Oscar included, uses varchar2(1000).
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            // mysql
            return "char";
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb()) || dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            // sqlserver
            return "varchar";
        } else {
            //Oracle
            return "varchar2(1000)";
        }
    }

    /**
     * 不同数据库的 指定长度的字符串类型
     *
     * @return
     */
    public String charStr(String fieldLen) {
        // fieldLen is inserted as given; for example '200' gives varchar(200) on SQL Server and
        // varchar2(200) on Oracle.
        if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            // mysql
            return "char(" + fieldLen + ")";
        } else if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb()) || dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            // sqlserver
            return "varchar(" + fieldLen + ")";
        } else {
            //Oracle
            return "varchar2(" + fieldLen + ")";
        }
    }


    /**
     * 根据数据库找到对应的 cast 的字符串类型名
     *
     * @return
     */
    public String castCharStr() {
        // Unlike charStr, DM, Oscar and any other unlisted database keep char here, and only
        // Oracle gets varchar2(1000); the names are padded with spaces for direct concatenation.
        String result = " char ";
        if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb()) || dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            result = " varchar ";
        } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            result = " varchar2(1000) ";
        }
        return result;
    }

    /**
     * 根据数据库找到对应的 cast 的数值类型名
     *
     * @return
     */
    public String castCharDouble() {
        // MySQL and any unlisted database get DECIMAL(30,15); SQL Server, PostgreSQL and Oracle
        // get float, Oracle's without the trailing space.
        String result = " DECIMAL(30,15) ";
        if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb()) || dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            result = " float ";
        } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            result = " float";
        }
        return result;
    }

    /**
     * 获取不同数据库的数值类型
     */
    public String getNumValue(String value) {
        // Only SQL Server wraps the value in single quotes: 5 stays 5 elsewhere but becomes '5'
        // there.
        String result = value;
        if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            result = "'" + value + "'";
        }
        return result;
    }

    /**
     * map 的 key 转为小写
     *
     * @param mapList
     * @return
     */
    @Deprecated
    public List<Map<String, Object>> mapKeysToLowCase(List<Map<String, Object>> mapList) {
        // Null and empty lists are returned as they are rather than copied.
        if (mapList == null || mapList.size() == 0) {
            return mapList;
        }
        List<Map<String, Object>> resMapList = mapList.stream().map(e -> {
            // Each row is copied into a new HashMap with lower-cased keys; if two keys differ only
            // by case, the value visited last wins.
            Map<String, Object> returnMap = new HashMap<>(e.size());
            e.forEach((key, value) -> {
                returnMap.put(key.toLowerCase(), value);
            });
            return returnMap;
        }).collect(Collectors.toList());
        return resMapList;
    }

    /**
     * 不同数据库的判断空方法
     */
    public String getIsNullFun() {
        // DM, Oscar and other unlisted databases fall back to isnull, the same name SQL Server
        // gets; each name carries spaces on both sides.
        String result = " isnull ";
        if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            result = " isnull ";
        } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            result = " nvl ";
        } else if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            result = " ifnull ";
        } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            result = " COALESCE ";
        }
        return result;
    }

    /**
     * 查询结果存在或不存在一个字段
     * 字符串中是否包含一个字段
     *
     * @param ele
     * @param str
     * @return
     */
    public String getFindInSet(String ele, String str) {
        return getFindInSet(ele, str, true);
    }

    /**
     * 查询结果存在或不存在一个字段
     * 字符串中是否包含一个字段
     *
     * @param ele
     * @param str
     * @return
     */
    public String getFindInSet(String ele, String str, boolean containsValue) {
        return getFindInSet(ele, str, containsValue, false);
    }

    /**
     * 查询结果存在或不存在一个字段
     * 字符串中是否包含一个字段
     *
     * @param ele
     * @param str
     * @return
     */
    public String getFindInSet(String ele, String str, boolean containsValue, boolean isField) {
        // Every single quote is removed from ele first; SQL Server, MySQL and PostgreSQL then get
        // it back wrapped as one string literal. With isField the quotes are removed again, so ele
        // stays a column expression.
        ele = ele.replace("'", "");

        String result = "";
        String quotes = "'";
        if (ele.startsWith("'") && ele.endsWith("'")) {
            quotes = "";
        }
        //处理字段拼接
        if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb()) || dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb()) ||
            dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            ele = quotes + ele + quotes;
        }
        if (isField) {
            ele = ele.replace("'", "");
        }
        // Example with ele 3, str col and containsValue true: MySQL yields find_in_set('3',col)
        // !=0, Oracle yields instr(','||col||',',',3,')<>0, and DM, Oscar and others get col like
        // '%3%' with ele unquoted.
        if (containsValue) {
            //包含拼接的字段
            if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
                //sqlserver like的操作，需要妥善处理
                result = " charindex (',' + CONVERT (VARCHAR(4000), " + ele + "), ',' + CONVERT (VARCHAR(4000), " + str + "))<>0 ";

            } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
                // Commas are added around both the column value and the searched value, so 3 is
                // found in 1,3,5 but not in 13,35; with isField, ele is used without the added
                // commas.
                String nele = "'," + ele + ",'";
                if (isField) {
                    nele = ele;
                }
                //oracle like的操作，需要妥善处理
                result = " instr(','||" + str + "||','," + nele + ")<>0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
                // mysql find_in_set函数
                result = " find_in_set(" + ele + "," + str + ") !=0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
                // The column is cast to varchar, split on commas into an array, and compared
                // element by element with the quoted value.
                result = ele + " = ANY (string_to_array(cast(" + str + " as varchar),','))";
            } else {
                // 国产数据库使用like来处理
                result = " " + str + " like '%" + ele + "%'";
            }
        } else {
            //不包含拼接的字段
            if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
                //sqlserver like的操作，需要妥善处理
                result = " charindex (',' + CONVERT (VARCHAR(4000), " + ele + "), ',' + CONVERT (VARCHAR(4000), " + str + ")) = 0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
                // Same comma wrapping as in the contains branch, with the comparison flipped to =
                // 0.
                String nele = "'," + ele + ",'";
                if (isField) {
                    nele = ele;
                }
                //oracle like的操作，需要妥善处理
                result = " instr(','||" + str + "||','," + nele + ") = 0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
                // mysql find_in_set函数
                result = " find_in_set(" + ele + "," + str + ") = 0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
                result = ele + " != ANY (string_to_array(cast(" + str + " as varchar),','))";
                CascaderFieldServiceImpl cascaderFieldService = (CascaderFieldServiceImpl) I18nContextUtil.getBean("fieldServiceImpl4Cascader");
                // For PostgreSQL the returned fragment is the one built by
                // CascaderFieldServiceImpl.getCascaderWhereSql with containsValue false.
                result = CascaderFieldServiceImpl.getCascaderWhereSql(ele, str, false);
            } else {
                // 国产数据库使用not like来处理
                result = " " + str + " not like '%" + ele + "%'";
            }
        }
        return result;
    }

    /**
     * 查询结果存在或不存在一个字段
     * 字符串中是否包含一个字段
     *
     * @param ele
     * @param str
     * @return
     */
    public String getLikeSet(String ele, String str, boolean containsValue, boolean isField) {
        // Prepares ele exactly as getFindInSet does, but the tests below look for a plain
        // substring instead of a whole comma-separated element.
        ele = ele.replace("'", "");

        String result = "";
        String quotes = "'";
        if (ele.startsWith("'") && ele.endsWith("'")) {
            quotes = "";
        }
        //处理字段拼接
        if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb()) || dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb()) ||
            dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
            ele = quotes + ele + quotes;
        }
        if (isField) {
            ele = ele.replace("'", "");
        }
        // With ele ab and a column holding xabc, Oracle instr, MySQL INSTR and PostgreSQL LIKE all
        // count a match, while SQL Server keeps the comma-prefixed charindex test of getFindInSet
        // and does not.
        if (containsValue) {
            //包含拼接的字段
            if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
                //sqlserver like的操作，需要妥善处理
                result = " charindex (',' + CONVERT (VARCHAR(4000), " + ele + "), ',' + CONVERT (VARCHAR(4000), " + str + "))<>0 ";

            } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
                //oracle like的操作，需要妥善处理
                result = " instr(" + str + "," + ele + ")<>0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
                // mysql INSTR函数
                result = " INSTR(" + str + ", " + ele + ") != 0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
                // The || operator joins the wildcards to the quoted value, so the LIKE pattern is
                // assembled in SQL rather than in Java.
                result = str + " LIKE '%' || " + ele + " || '%' ";
            } else {
                // 国产数据库使用like来处理
                result = " " + str + " like '%" + ele + "%'";
            }
        } else {
            //不包含拼接的字段
            if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
                //sqlserver like的操作，需要妥善处理
                result = " charindex (',' + CONVERT (VARCHAR(4000), " + ele + "), ',' + CONVERT (VARCHAR(4000), " + str + ")) = 0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
                //oracle like的操作，需要妥善处理
                result = " instr(" + str + "," + ele + ") = 0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
                // mysql INSTR函数
                result = " INSTR(" + str + ", " + ele + ") = 0 ";
            } else if (dataBaseId.equalsIgnoreCase(DbType.POSTGRE_SQL.getDb())) {
                result = str + " NOT LIKE '%' || " + ele + " || '%' ";
            } else {
                // 国产数据库使用not like来处理
                result = " " + str + " not like '%" + ele + "%'";
            }
        }
        return result;
    }


    /**
     * Strips all single quotes from ele and builds a like or not like test with wildcards on both
     * sides, the same for every database; the fragment ends with a space.
     */
    public String getCascaderWhereSql(String ele, String str, boolean containsValue) {
        ele = ele.replace("'", "");
        String result = "";
        //包含拼接的字段
        if (containsValue) {
            result = str + " like '%" + ele + "%' ";
        } else {
            result = str + " not like '%" + ele + "%' ";
        }
        return result;
    }

    /**
     * 将日期转换为格式化字符串
     *
     * @param fieldId
     * @return
     */
    public String convert2formatDate(String fieldId) {
        // Databases other than SQL Server, Oracle and MySQL get fieldId back unchanged; Oracle
        // parses and reformats with the same yyyy-mm-dd hh24:mi:ss mask, while SQL Server uses
        // style 120 and MySQL str_to_date.
        String result = fieldId;
        if (dataBaseId.equalsIgnoreCase(DbType.SQL_SERVER.getDb())) {
            result = " CONVERT(smalldatetime, " + fieldId + ", 120) ";
        } else if (dataBaseId.equalsIgnoreCase(DbType.ORACLE.getDb())) {
            result = " to_char(to_date(" + fieldId + ",'yyyy-mm-dd hh24:mi:ss'),'yyyy-mm-dd hh24:mi:ss') ";
        } else if (dataBaseId.equalsIgnoreCase(DbType.MYSQL.getDb())) {
            result = " str_to_date(" + fieldId + ", '%Y-%m-%d %H:%i:%s') ";
        }
        return result;
    }

    /**
     * Builds a new list of case-insensitive copies in the source order; a null list throws
     * NullPointerException.
     */
    public static <V> List<Map<String, V>> getCaseInsensitiveMapList(List<Map<String, V>> list) {
        List<Map<String, V>> resultList = new ArrayList<>();
        list.forEach(e -> {
            resultList.add(getCaseInsensitiveMap(e));
        });
        return resultList;
    }

    public static <V> Map<String, V> getCaseInsensitiveMap(Map<String, V> map) {
        // A TreeMap ordered by String.CASE_INSENSITIVE_ORDER makes get work for any casing and
        // sorts entries by key. If two source keys differ only by case, one entry survives,
        // keeping the first-inserted spelling and the last-inserted value; a null key throws
        // NullPointerException.
        TreeMap<String, V> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        result.putAll(map);
        return result;
    }

    @Deprecated
    public static List<Map> buildCaseIgnoreMap(List<Map> maps) {
        // Null or empty input gives an empty list, and null or empty maps inside it are skipped,
        // so the result can be shorter than the input.
        List<Map> caseIgnoreMap = new ArrayList<>();
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(maps)) {
            for (Map map : maps) {
                if (MapUtils.isEmpty(map)) {
                    continue;
                }
                CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap();
                caseInsensitiveMap.putAll(map);
                caseIgnoreMap.add(caseInsensitiveMap);
            }
        }
        return caseIgnoreMap;
    }

    /**
     * 拼接单引号到每个元素
     *
     * @param delimiter
     * @param elements
     * @return 例如 '1','2','3'
     */
    public static String strJoin(CharSequence delimiter,
                                 Iterable<? extends CharSequence> elements) {
        // Each element is escaped and quoted: [a, b'c] with delimiter , gives 'a','b''c', and an
        // empty iterable gives an empty string.
        Objects.requireNonNull(delimiter);
        Objects.requireNonNull(elements);

        StringJoiner joiner = new StringJoiner(delimiter);
        for (CharSequence cs : elements) {
            // 添加单引号拼接
            joiner.add("'" + escapeLiteral(cs) + "'");
        }
        return joiner.toString();
    }

    /**
     * 转义字符串常量中的单引号（MySQL 下同时转义反斜杠）
     */
    private static String escapeLiteral(CharSequence value) {
        // Reads the static WeaDatabaseIdProvider.databaseId because this helper is static and has
        // no dataBaseId; on MySQL a\b'c becomes a\\b''c, elsewhere only the quote is doubled.
        String text = String.valueOf(value);
        if (DbType.MYSQL.getDb().equalsIgnoreCase(WeaDatabaseIdProvider.databaseId)) {
            text = text.replace("\\", "\\\\");
        }
        return text.replace("'", "''");
    }

    /**
     * 转换处理In查询，解决超过1000数量后的Oracle问题
     *
     * @param fieldName In之前的字段名
     * @param values    待查询的值
     * @return 最终SQL
     */
    public static String partInSql(String fieldName, List<String> values) {
        // Delegates without quoting and without parameters, so the values go into the SQL
        // verbatim.
        return partInSql(fieldName, values, false, null);
    }

    /**
     * 转换处理In查询，解决超过1000数量后的Oracle问题,带参版本
     *
     * @param fieldName In之前的字段名
     * @param values    待查询的值
     * @param params    查询条件【参数】
     * @return 最终SQL
     */
    public static String partInSql(String fieldName, List<String> values, List<Object> params) {
        return partInSql(fieldName, values, false, params);
    }

    /**
     * 转换处理In查询，解决超过1000数量后的Oracle问题
     *
     * @param fieldName  In之前的字段名
     * @param values     待查询的值
     * @param needQuotes 是否需要加引号
     * @return 最终SQL
     */
    public static String partInSql(String fieldName, List<String> values, boolean needQuotes) {
        return partInSql(fieldName, values, needQuotes, null);
    }

    /**
     * 转换处理In查询，解决超过1000数量后的Oracle问题，带参版本
     *
     * @param fieldName  In之前的字段名
     * @param values     待查询的值
     * @param needQuotes 是否需要加引号
     * @param params     查询条件【参数】
     * @return 最终SQL
     */
    public static String partInSql(String fieldName, List<String> values, boolean needQuotes, List<Object> params) {
        // A null or empty list gives 1=0, a condition that matches no rows, so the caller's WHERE
        // clause stays valid.
        if (CollectionUtils.isEmpty(values)) {
            return " 1=0 ";
        }

        // With a params list every value is bound through ? placeholders and appended to params in
        // placeholder order, and needQuotes is ignored.
        boolean hasParams = params != null;

        // One value becomes an equality: ('id', [7]) gives id = 7, or id = ? with 7 appended to
        // params.
        if (values.size() == 1) {
            if (hasParams) {
                params.add(values.get(0));
                return fieldName + " = ?";
            }
            if (needQuotes) {
                return fieldName + " = '" + escapeLiteral(values.get(0)) + "'";
            } else {
                return fieldName + " = " + values.get(0);
            }
        }
        // Up to MAX_IN_SIZE values fit in a single IN list.
        if (values.size() <= MAX_IN_SIZE) {
            if (hasParams) {
                params.addAll(values);
                return fieldName + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
            }
            if (needQuotes) {
                return fieldName + " in (" + EbuilderDBUtil.strJoin(",", values) + ")";
            } else {
                return fieldName + " in (" + String.join(",", values) + ")";
            }
        }
        List<String> subSqlList = new ArrayList<>();
        // Lists.partition gives consecutive views of at most MAX_IN_SIZE elements, so 2500 values
        // give chunks of 1000, 1000 and 500; in parameter mode they are appended chunk by chunk,
        // matching the placeholder order.
        List<List<String>> valuesPart = Lists.partition(values, MAX_IN_SIZE);
        for (List<String> subValues : valuesPart) {
            String partSql;
            if (hasParams) {
                params.addAll(subValues);
                // 带参占位符
                partSql = String.join(",", Collections.nCopies(subValues.size(), "?"));
            } else if (needQuotes) {
                partSql = EbuilderDBUtil.strJoin(",", subValues);
            } else {
                partSql = String.join(",", subValues);
            }
            subSqlList.add(partSql);
        }
        // Chunks are joined with OR and the whole is wrapped in parentheses so it binds as one
        // condition beside other AND terms, for example (f in (...) or f in (...) or f in (...)).
        String result = "(" + subSqlList.stream().map(s -> fieldName + " in (" + s + ")").collect(Collectors.joining(" or ")) + ")";
        return result;
    }


    /**
     * 前台split过的字符串：去掉各元素的单引号后，整体用单引号包起来
     *
     * @param splitStr
     * @return
     */
    public static String getCharWhenSplit(String splitStr) {
        // Text that starts or ends with a quote is split on commas, each fully quoted element
        // loses its outer quotes, and the rejoined list is escaped and quoted as one literal, so
        // 'a','b' becomes 'a,b'. Any other text is escaped and quoted as it is, and a null string
        // throws NullPointerException.
        if (splitStr.startsWith("'") || splitStr.endsWith("'")) {
            String[] split = splitStr.split(",");
            List<String> list = new ArrayList<>();
            for (String string : split) {
                if (string.startsWith("'") && string.endsWith("'")) {
                    string = string.substring(1, string.length() - 1);
                }
                list.add(string);
            }
            splitStr = "'" + escapeLiteral(String.join(",", list)) + "'";
        } else {
            splitStr = "'" + escapeLiteral(splitStr) + "'";
        }
        return splitStr;
    }

    /**
     * 将大文本转换为字符串
     *
     * @param prefix
     * @param fieldName
     * @return
     */
    public String clob2char(String prefix, String fieldName) {
        // Only Oracle wraps the column in to_char; every other database gets prefix.fieldName
        // unchanged.
        if (isOracle()) {
            return "to_char(" + prefix + "." + fieldName + ")";
        } else {
            return prefix + "." + fieldName;
        }
    }
}
