/*
 * Holds the string constants of the logic data service. These are REST prefix templates with one
 * %s slot filled through String.format, endpoint suffixes that go after a prefix, service bean
 * names, table and field name prefixes, JSON parameter keys, and the field cache key and its time.
 * WHITE_SERIVE_LIST and CONDITIONTYPE_MAP start empty, and nothing in this class adds to them,
 * unlike the fields of the same names in DataSourceConstant.
 */
package com.zalmevel.ebuilder.datasource.api.consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataLogicConstant {


    /**
     * 逻辑服务的URL前缀 name+module+suffix
     */
    public static final String PREFIX_REST_URL = "/sapi/%s/logic/data/";

    /**
     * Same single %s slot as the other prefixes, so String.format(PREFIX_REST_URL_BI, "x") +
     * GETLISTDATA_URL gives "/sapi/x/bi/data/getListData"; the prefix ends with a slash and the
     * suffixes start without one.
     */
    public static final String PREFIX_REST_URL_BI = "/sapi/%s/bi/data/";

    public static final String PREFIX_REST_URL_MONGO = "/sapi/%s/logic/mongo/data/";

    public static final String PREFIX_REST_URL_DW = "/sapi/%s/dw/data/";

    public static final String PREFIX_REST_URL_DATA_SEARCH = "/sapi/%s/data/search/";

    /**
     * Suffixes from here on have no leading slash and are meant to follow one of the prefix
     * templates above.
     */
    public static final String	ALLTABLES_URL = "getAllTables";

    public static final String	GETTABLES_URL = "getTables";

    public static final String ALLFIELDS_URL = "getAllField";

    public static final String	GETTABLE_URL = "getTableById";

    public static final String	GETFIELDOPTION_URL = "getFieldOptions";

    public static final String	GETFIELDOPTIONLIST_URL = "getFieldOptionsList";

    public static final String	GETCOUNTDATA_URL = "getCountData";

    public static final String	GETLISTDATA_URL = "getListData";

    public static final String	GETSTATDATA_URL = "getStatData";

    public static final String	GETCHARTDATA_URL = "getChartData";

    /**
     * The value is spelled getCharDatasWithCount and differs from
     * QueryTypeConstant.GETCHARTDATAWITHCOUNT, so the two strings are not interchangeable.
     */
    public static final String	GETCHARTDATAWITHCOUNT_URL = "getCharDatasWithCount";

    /**
     * These three suffixes are the permission-checked counterparts of the list, stat and chart
     * suffixes above.
     */
    public static final String	GETLISTDATA_WITHPERMISSION_URL = "getListDataWithPermission";

    public static final String	GETSTATDATA_WITHPERMISSION_URL = "getStatDataWithPermission";

    public static final String	GETCHARTDATA_WITHPERMISSION_URL = "getChartDataWithPermission";

    public static final String GETTABLESBYPAGE_URL = "getTablesByPage";

    /**
     * The four execute suffixes name separate endpoints, so each must be matched exactly by the
     * receiving side.
     */
    public static final String EXECUTESQL_URL = "executeSql";

    public static final String EXECUTE_FOR_QUERY_URL = "executeForQuery";

    public static final String EXECUTE_FOR_QUERY_WITH_ENTITY_URL = "executeForQueryWithEntity";

    public static final String EXECUTE_FOR_UPDATE = "executeForUpdate";

    public static final String QUERY_FOR_FIELD = "queryForField";

    public static final String QUERY_FOR_FIELD_BY_DATA_TYPE = "queryForFieldByDataType";

    /**
     * A public, non-final, mutable list that stays empty unless other code adds to it.
     */
    public static List<String> WHITE_SERIVE_LIST = new ArrayList<>();

    //开放的SQL脚本转换的特殊条件转换

    public static Map<String,String> CONDITIONTYPE_MAP = new HashMap<>();

    /**
     * 逻辑服务BeanName Pojo
     */
    public static final String LOGIC_COMMON_SERVICE = "LogicCommonService";

    /**
     * 逻辑Sql片段service
     */
    public static final String LOGIC_SQLSEGMENT_SERVICE = "LogicSqlSegmentService";


    /**
     * Bean names are matched as exact strings, so a change must also be made wherever the bean is
     * registered.
     */
    public static final String LOGIC_FIELD_SERVICE = "LogicFieldService";

    public static final String LOGIC_PERMISSION_SERVICE = "LogicPermissionService";

    /**
     * 数据集逻辑服务的表名、字段名前缀 ds_logic_table_
     */
    public static final String DATASOURCE_LOGIC_TABLE_NAME = "ds_logic_table_";

    /**
     * 数据集逻辑服务的表名、字段名前缀 ds_logic_field_
     */
    public static final String DATASOURCE_LOGIC_FIELD_NAME = "ds_logic_field_";

    /*向url中传入的json参数约定如下*/

    /**
     * 传入的key值为logicField
     */
    public static final String LOGIC_FIELD = "logicField";

    /**
     * 传入的key值为logicTable
     */
    public static final String LOGIC_TABLE = "logicTable";

    /**
     * 字段为 fieldConvert注用于字段映射
     */
    public static final String FIELD_MAP_CONVERT = "fieldConvert";

    /**
     * mybatis 执行sql的标识
     */
    public static final String EXECUTESQLMYBATIS_URL = "executeSqlWithMyBatis";

    public static final String EXECUTE_QUERY = "executeQuery";

    public static final String EXECUTE_UPDATE = "executeUpdate";

    public static final String CONDITIONCHECK = "conditionCheck";

    public static final String DATA_SET_SERVICE = "DataSetServiceImpl";

    public static final String GET_FINAL_SQL_BY_TYPE = "getFinalSqlByType";

    /**数据查询接口前缀**/
    public static final String dwServicePrefix = "dw_dataSearch";

    /**
     * Endpoint suffix for fetching BI groups, used the same way as the other suffixes.
     */
    public static final String DATASOURCE_BI_GROUP = "getGroups";

    /**获取分组树名称**/
    public static final String GROUP_TREE = "getGroupTree";
    /**权限拦截url**/
    public static final String DATA_PERMISSION_CHECK_URL = "dataPermissionCheck";

    /**权限截入url**/
    public static final String DATA_CROP_INFO_URL = "dataItemCorpInfo";

    /**回调url**/
    public static final String DATA_BACK_INTERFACE_URL = "dataItemBackInterfaceInfo";

    /**需要有数据变化回调url**/
    public static final String DATA_CHANGE_URL = "dataChange";

    /**字段缓存的key**/
    public static final String DATA_FIELDS_CONSTANT = "data_fields_constant";

    /**
     * Evaluates to 3600, which is one hour when counted in seconds; it goes with the
     * DATA_FIELDS_CONSTANT cache key.
     */
    public static final int FIELDS_CACHE_TIME = 60*60;
}
