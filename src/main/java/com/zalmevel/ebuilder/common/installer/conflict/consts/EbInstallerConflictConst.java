/*
 * Holds string constants for conflict analysis: four operation type names, and the segments that
 * ConflictContextUtil joins with colons into cache keys.
 */
package com.zalmevel.ebuilder.common.installer.conflict.consts;

/**
 * Has only public static final fields. Each cache-key constant becomes the second key segment
 * after ANALYSIS_PREFIX, e.g. conflict_analysis:cus_auth_info:...
 */
public class EbInstallerConflictConst {
    /**
     * Operation type values; none is the fourth value alongside insert, update and delete.
     */
    public static final String CONFLICT_INSERT = "insert";
    public static final String CONFLICT_UPDATE = "update";
    public static final String CONFLICT_DELETE = "delete";
    public static final String CONFLICT_NONE = "none";


    /**
     * 分析数据前缀.
     */
    public static final String ANALYSIS_PREFIX = "conflict_analysis";
    /**
     * 目标端数据相关授权信息.
     */
    public static final String CUS_AUTH_INFO = "cus_auth_info";
    /**
     * 源端数据包中表数据.
     */
    public static final String PKG_DATA_MAP = "pkg_data_map";
    /**
     * 目标端涉及更新的数据.
     */
    public static final String UPDATE_DATA_MAP = "update_data_map";
    /**
     * 目标端将会被删除的数据.
     */
    public static final String DELETE_DATA_MAP = "delete_data_map";

    /**
     * 外键表id映射.
     */
    public static final String FK_TABLE_ID_MAP = "fk_table_id_map";

    /**
     * 自定义数据.
     */
    public static final String PRE_CUS_DATA = "pre_cus_data";

    /**
     * 冲突配置信息.
     */
    public static final String CONFLICT_CONFIG_LIST = "conflict_config_list";
}
