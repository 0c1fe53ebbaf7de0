/*
 * Holds the shared string keys, queue and topic names, status words, file suffixes, SQL templates,
 * database type names and date masks for the installer, so that a message producer and its
 * consumer, or a cache writer and its reader, compare against the same literal. Most members are
 * compile-time String or int constants, which javac copies into every class that reads them, so a
 * changed value reaches only classes recompiled against it. The processor count, its double, the
 * temp directory, the suffix list and TEMP_DIR are not constants of that kind: they are computed
 * once, in textual order, when the class initializes. Several constants share one literal, so a
 * stored value cannot tell which constant wrote it.
 */
package com.zalmevel.ebuilder.common.installer.common.consts;

import java.util.Arrays;
import java.util.List;

/**
 * Every member is public and static and is read as EbuilderInstallerConst.NAME without an
 * instance. Values follow mixed conventions (camelCase, snake_case, upper case, hyphenated,
 * colon-separated), and String.equals is case-sensitive, so only the exact literal matches on both
 * sides of a key. IGNORE_FIELDS holds 23 column names in mixed case, such as "UPDATER" beside
 * "name", and IGNORE_TABLE holds 3 table names. Both are plain arrays, so any caller can overwrite
 * an element. The suffix list from Arrays.asList is fixed-size: set works, but add or remove
 * throws UnsupportedOperationException.
 */
public class EbuilderInstallerConst {

    /**
     * 安装器当前版本
     */
    public static final String CURRENT_VERSION = "2.1.2";

    /**
     * 由安装中心统一发起的队列
     */
    public static final String EBUILDER_INSTALLER_SERVICE = "EbuilderInstallerCenterServiceQueue";

    /**
     * The queue name is exactly "EbuildInstallerQueue". A sender and a listener meet only when
     * both use this literal, so they should refer to the constant rather than retype the string.
     */
    public static final String EBUILDER_INSTALLER_QUEUE = "EbuildInstallerQueue";

    public static final String EBUILDER_UNDO_QUEUE = "EbuildUndoQueue";

    public static final String POST_PROCESS_QUEUE = "PostProcessQueue";

    public static final String POST_CALLBACK_INTERFACE_QUEUE = "postCallbackInterfaceQueue";

    /**
     * Starts with a lower-case letter, while the other installer-center service queue starts with
     * an upper-case one; the two values are distinct queues.
     */
    public static final String WECHAT_INSTALLER_SERVICE = "wechatInstallerCenterServiceQueue";

    /**
     * The monitor queue names are hyphenated lower-case strings. Three of them equal INSTALLER
     * joined by QUEUE_SEPARATOR to one of the monitor names further down.
     */
    public static final String INSTALLER_HEALTH_MONITOR_QUEUE = "installer-health-monitor";

    public static final String INSTALLER_JAR_MONITOR_QUEUE = "installer-jar-monitor";

    public static final String INSTALLER_VERSION_MONITOR_QUEUE = "installer-version-monitor";

    public static final String INSTALLER_SELF_MONITOR_QUEUE = "installer-self-monitor";

    public static final String INSTALLER_FILE_MONITOR_QUEUE = "installer-file-monitor";

    /**
     * "InstallerRollBackQueue" and ROLLBACK_QUEUE's "RollbackQueue" are different strings, so a
     * listener bound to one does not receive messages sent to the other.
     */
    public static final String EBUILDER_INSTALLER_ROLLBACK_QUEUE = "InstallerRollBackQueue";

    public static final String ROLLBACK_QUEUE = "RollbackQueue";

    public static final String INSTALLER_SERVICE_CENTER_QUEUE = "installerServiceCenterQueue";

    public static final String DATA_FLOW_MESSAGE_CENTER_QUEUE = "dataFlowMessageCenterQueue";

    /**
     * Differs from the installer-center service queue only by the "Lazy" inside the name, which
     * makes it a separate queue.
     */
    public static final String EBUILDER_INSTALLER_SERVICE_LAZY = "EbuilderInstallerCenterServiceLazyQueue";


    /**
     * Eleven hook names for the trigger stages, pre-primary-key through foreign-key. Checked one
     * by one, all eleven values are distinct, so each can serve as a unique dispatch key.
     */
    public static final String EBUILDER_INSTALLER_TRIGGER_PRE_PK = "prePrimaryKeyHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_PRE = "preHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_PRE_MAIN = "preMainHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_PRE_TABLE = "preTableHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_PRE_ROW = "preRowHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_POST_ROW = "postRowHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_POST_TABLE = "postTableHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_POST = "postHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_FAIL_CALLBACK = "failCallbackHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_LOG_ROW = "logRowHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_FOREIGN_KEY = "foreignKeyHandle";

    public static final String EBUILDER_INSTALLER_TRIGGER_PROCESSING_KEY = "ebuilder_installer_trigger_processing_key";

    /**
     * The stored key ends in "handle_key", not "finished_key". Readers must look it up through the
     * constant, or they will miss entries written under this value.
     */
    public static final String EBUILDER_INSTALLER_TRIGGER_FINISHED_KEY = "ebuilder_installer_trigger_handle_key";

    public static final String EBUILDER_INSTALLER_TRIGGER_FAIL_KEY = "ebuilder_installer_trigger_fail_key";

    public static final String EBUILDER_INSTALLER_TRIGGER_RESULT_KEY = "ebuilder_installer_trigger_result_key";

    /**
     * The same literal "processing" is also held by ID_MAPPING_PROCESS and
     * POOL_EXECUTE_TASK_PROCESSING, so a stored "processing" does not show which of the three
     * wrote it.
     */
    public static final String EBUILDER_INSTALLER_TRIGGER_PROCESSING = "processing";

    public static final String EBUILDER_INSTALLER_TRIGGER_FINISHED = "finished";

    public static final String EBUILDER_INSTALLER_FINAL_RESULT_QUEUE = "installerFinalResultQueue";

    public static final String EBUILDER_INSTALLER_ROLLBACK_DATA_STORE_QUEUE = "installerRollBackDataStoreQueue";

    public static final String EBUILDER_INSTALLER_APP_DATA_INIT_QUEUE = "EbuilderInstallerAppDataInitQueue";

    /**
     * These three values equal their own constant names in upper case. Renaming the constant does
     * not change the queue name.
     */
    public static final String MULTI_MODULE_POST_HANDLE_QUEUE = "MULTI_MODULE_POST_HANDLE_QUEUE";

    public static final String MULTI_MODULE_DYNAMIC_HANDLE_QUEUE = "MULTI_MODULE_DYNAMIC_HANDLE_QUEUE";

    public static final String SYSTEM_EI_CENTER_EXTRA_MODULE_HANDLE_QUEUE = "SYSTEM_EI_CENTER_EXTRA_MODULE_HANDLE_QUEUE";

    public static final String EBUILDER_INSTALLER_SPLIT_APP_RESULT_QUEUE = "EBUILDER_INSTALLER_SPLIT_APP_RESULT_QUEUE";

    public static final String EBUILDER_INSTALLER_SAPI_QUEUE = "installerSapiQueue";

    public static final String EBUILDER_INSTALLER_EXECUTE_SQL_DATA_STORE_QUEUE = "installerExecuteSqlDataStoreQueue";


    /**
     * Named as a topic rather than a queue. It is the only member here whose name ends in TOPIC.
     */
    public static final String EBUILDERP_INSTALLER_COMPLETE_TOPIC = "ebuilderInstallerCompleteTopic";


    public static final String EBUILDER_INSTALLER_PUBLIC_SERVICE="EbuilderInstallerCenterPublicService";

    public static final String RDS_PROCESS = "installerProcess";

    public static final String RDS_STEP = "installerStep";

    public static final String RDS_PRE_INSTALLER_FileId = "preInstallerFileId";

    public static final String RDS_PRE_INSTALLER_TASK = "preInstallerTask";

    public static final String RDS_PRE_INSTALLER_ORIGIN = "preInstallerOrigin";


    public static final String INSTALLKEY = "installKey";

    /**
     * Holds the same "serviceList" value as SERVICE_LIST further down, so entries written under
     * either name are found under both.
     */
    public static final String BASEINFO = "baseInfo";

    public static final String SERVICELIST = "serviceList";

    public static final String PROFILE_CACHE_KEY = "profile_cache_key";

    public static final String EBUILDER_INSTALLER_WECHAT = "ebuilderInstallerWechat";

    public static final String TASK_MAPPER = "taskMapper";

    public static final String ID_MAP_FLAG = "idMapFlag";

    public static final String DATA_MAP_FLAG = "dataMapFlag";

    /**
     * Snake case, while the key below it is camelCase; keys differing only in style are still
     * different strings.
     */
    public static final String TIME_JOB = "time_job";
    public static final String INSTALLER_MESSAGE_KEY = "installerMessageKey";
    
    public static final String DATAFLOW_MESSAGE_KEY = "dataflowMessageKey";
    
    public static final String DATAFLOW_NODE_TIMES_KEY = "dataflowNodeTimesKey";
    
    public static final String DATAFLOW_NODE_CYCLE_HANDLE_KEY = "dataflowNodeCycleHandleKey";
    
    public static final String DATAFLOW_INIT_LOCAL_MAP_KEY = "dataflowInitLocalMapKey";

    /**
     * The value is used as a lock name, so every party that takes the lock must use exactly this
     * string.
     */
    public static final String INSTALLER_RECORD_TABLE_ID_LOCK = "installerRecordTableIdLock";

    public static final String TABLE_NAME_LIST_CACHE = "tableNameListCache";

    public static final String UPDATE_ID_MAPPING_KEY_IMPORT = "updateIdMapperKeyImport";

    public static final String UPDATE_ID_MAPPING_KEY_CURR = "updateIdMapperKeyCurr";

    public static final String PREPROCESSING_DATA_TASK_ID = "preprocessingDataTaskId";

    public static final String UPDATE_ID_MAPPING_KEY_IMPORT_SEGMENT = "update_idmapping_key_import_segment";

    public static final String EB_APP_LICENSE = "ebAppLicense";

    public static final String ROLE_PERMISSION_MAP_KEY = "rolePermissionMapKey";

    public static final String INSTALLER_CONTEXT = "installerContext";

    public static final String INSTALLER_BASE_INFO_CONFIG_MAP = "INSTALLER_BASE_INFO_CONFIG_MAP";

    public static final String CUS_ID_MAPPING_PKG_DATA = "cus_id_mapping_pkg_data";

    public static final String CUS_ID_MAPPING_CURR_DATA = "cus_id_mapping_curr_data";

    public static final String TABLE_FIELD_KEY = "tableField";
    /**
     * Lower-case snake case, unlike the camelCase keys around it.
     */
    public static final String CONFIG_KEY = "config_key";

    /**
     * 存入redis的时间：半小时
     */
    public static final int REDIS_TIME = 1800;

    //默认安装插件的key值

    /**
     * 监控插件
     */
    public static final String MONITOR = "monitor";

    /**
     * 模块安装时预安装检查
     */
    public static final String MODULE_PRE_CHECK = "modulePreCheck";

    /**
     * Has no comment of its own, unlike its neighbours; its value is "modulePreBlock", distinct
     * from "moduleFinallyBlock".
     */
    public static final String MODULE_PRE_BLOCK = "modulePreBlock";

    /**
     * 最终处理
     */
    public static final String MODULE_FINALLY_BLOCK = "moduleFinallyBlock";

    /**
     * 权限校验
     */
    public static final String MODULE_PRE_AUTH = "installerModulePreAuth";

    /**
     * 超时检查
     */
    public static final String TIME_OUE = "timeout";

    /**
     * 应用治理
     */
    public static final String GOVERN_APP = "governApp";

    /**
     * 安装包检查
     */
    public static final String FILEERROR = "fileError";

    /**
     * 高并发安装加锁
     */
    public static final String APPLOCK = "applock";

    /**
     * A plain camelCase marker, distinct from the check key "fileError" above it.
     */
    public static final String UPLOADFAIL = "uploadFail";

    public static final String IMPORTSWITCH = "importSwitch";

    /**
     * The field is named AppType, but the value is the lower-camel "appType".
     */
    public static final String AppType = "appType";

    //映射中心配置 开始

    //映射中心 全量删除
    public static final String IMPORT_DELETE = "IMPORT_DELETE";

    //映射中心 全量已覆盖
    public static final String IMPORT_NOT_DELETE = "IMPORT_NOT_DELETE";

    //映射中心 增量
    public static final String NO_IMPORT = "NO_IMPORT";

    /**
     * "SystemEi" differs from SYSTEMEI's "systemei" only in case. equals tells them apart;
     * equalsIgnoreCase would treat them as equal.
     */
    public static final String SYSTEM_EI = "SystemEi";

    /**
     * 安装的记录中心数据表的状态key值
     */
    public static final String INSTALLER_POST_STATUS = "installerPostStatus";

    /**
     * 安装记录中心回调返回信息队列存入状态
     */
    public static final String POST_CALLBACK_INTERFACE_MQ_STATUS = "postCallbackInterfaceMessageQueueStatus";

    /**
     * 安装记录中心回调返回信息队列消费状态
     */
    public static final String POST_CALLBACK_INTERFACE_HANDLE_STATUS = "postCallbackInterfaceHandleStatus";

    /**
     * Together with UNDO_STATUS and ROLLBACK_STATUS, these are three distinct status keys. Each
     * names where a status is stored, not the status value itself.
     */
    public static final String RDS_STATUS = "installerStatus";

    public static final String UNDO_STATUS = "undoStatus";

    /**
     * "waiting" appears nowhere else here, unlike "success", "fail" and "processing", which
     * several constants share.
     */
    public static final String STATUS_WAITING = "waiting";

    public static final String ROLLBACK_STATUS = "rollBackStatus";


    //监控

    public static final String MODULE_KEY_INSTALLER = "ebuilder-installer";

    /**
     * Joining INSTALLER, QUEUE_SEPARATOR and SELF_MONITOR gives "installer" + "-" + "self-monitor"
     * = "installer-self-monitor", the same string as INSTALLER_SELF_MONITOR_QUEUE. The version and
     * file monitors follow the same pattern.
     */
    public static final String INSTALLER = "installer";

    public static final String CONFIG_MONITOR = "config-monitor";

    public static final String SELF_MONITOR = "self-monitor";

    public static final String SERVICE_MONITOR = "service-monitor";

    public static final String VERSION_MONITOR = "version-monitor";

    public static final String FILE_MONITOR = "file-monitor";

    public static final String MQ_MONITOR = "mq-monitor";


    /**
     * From here down to the application-init task, each value is snake case and equals its
     * constant name in lower case.
     */
    public static final String IETYPE = "ietype";

    public static final String LAZY_HANDLE_IMPORT = "lazy_handle_import";

    public static final String LAZY_HANDLE_IMPORT_CONTENT = "lazy_handle_import_content";

    public static final String FORM_RELATION_MAP = "form_relation_map";

    public static final String REMOVE_DEL_FLAG = "remove_del_flag";

    public static final String ID_MAPPING_TASK_FLAG = "id_mapping_task_flag";

    public static final String SERVICE_WILL_TIMEOUT = "service_will_timeout";

    public static final String SERVICE_IS_RENEW = "service_is_renew";

    public static final String SERVICE_START_FLAG = "service_start_flag";

    public static final String SERVICE_THREAD_STATE = "service_thread_state";

    public static final String SERVER_FINAL_THRESHOLD_CONTROL = "server_final_threshold_control";

    public static final String APP_INIT_FRESH_DATA_TASK = "app_init_fresh_data_task";

    //任务已处理标识
    public static final String TASK_HANDLED_FLAG = "1";

    //信息安装中
    public static final String INSTALLING_FLAG = "1";

    //默认机构标识
    public static final String ORG_DEFAULT_ORGANIZATION_FLAG = "-1";

    //模板sql条件替换关键字
    public static final String WHERE_APP_ID = "$appid$";

    /**
     * The '$' signs are literal here. A regex replacement such as replaceAll reads '$' as an
     * anchor and '$' in the replacement as a group reference, whereas String.replace matches the
     * token as written.
     */
    public static final String WHERE_EXPORT_ID = "$exportid$";

    public static final String EQUAL = "=";

    /**
     * "$CONST" is a prefix of "$CONSTIFNULL". A startsWith test for CONST_START_FLAG therefore
     * also accepts "$CONSTIFNULLx", and only testing the longer flag first separates the two.
     */
    public static final String CONST_START_FLAG = "$CONST";

    public static final String CONST_IF_NULL_START_FLAG = "$CONSTIFNULL";

    /**
     * The "~" keeps this prefix from beginning with "$CONST", so neither of the prefixes above
     * matches it.
     */
    public static final String DEFAULT_VALUE_START_FLAG = "$~DEFAULT";

    public static final String NULL_FLAG = "NULL";

    /**
     * "NONNULL" ends with "NULL", so endsWith or contains checks for NULL_FLAG also match it,
     * while equals keeps them apart.
     */
    public static final String NONNULL_FLAG = "NONNULL";

    public static final String NO_FLAG = "NO";

    /**
     * Equals TASK_HANDLED_FLAG and INSTALLING_FLAG, which are also "1".
     */
    public static final String GENERAL_FLAG_ONE = "1";

    public static final String GENERAL_FLAG_ZERO = "0";

    public static final String ID_MAPPING_PROCESS = "processing";

    /**
     * "merge_insert" contains "insert" as a substring, so only equals, not contains, keeps it
     * apart from INSERT.
     */
    public static final String MERGE_INSERT = "merge_insert";

    /**
     * The value "insert" is shared with ACTION_INSERT and ROLE_DATA_OPERATE_INSERT; likewise
     * "update" is shared with ACTION_UPDATE.
     */
    public static final String INSERT = "insert";

    public static final String UPDATE = "update";

    public static final String DELETE = "delete";

    /**
     * The two update phases share the prefix "update_", so a startsWith("update") test also
     * matches both of them.
     */
    public static final String UPDATE_PREPROCESSING = "update_preprocessing";

    public static final String UPDATE_EXECUTE = "update_execute";

    //应用拷贝插入
    public static final String ORIGIN_INSERT = "origin-insert";

    //应用拷贝更新
    public static final String ORIGIN_UPDATE = "origin-update";

    public static final String COVER = "cover";

    //应用识别
    public static final String APP_ONLY_ONE = "app_only_one";

    /**
     * Mixes camelCase and a hyphen: "rollBack-delete". This differs from ROLLBACK_LOCK's
     * snake-case style.
     */
    public static final String ROLLBACK_DELETE = "rollBack-delete";

    public static final String EXECUTE_SQL_ID = "executeSqlId";

    public static final String EXECUTE_SQL = "executeSql";

    public static final String STATUS_SUCCESS = "success";
    public static final String STATUS_FAIL = "fail";
    public static final String STATUS_UNDOING = "undoing";
    public static final String STATUS_ROLL_BACKING = "rollBacking";
    /**
     * Same literal as TIME_OUE, "timeout", so a stored "timeout" does not show which constant
     * wrote it.
     */
    public static final String STATUS_TIMEOUT = "timeout";

    /**
     * endsWith(".zip") is false for a name ending ".zip_byte", because that name ends in "_byte".
     * For example, "a.zip_byte".endsWith(ZIP_SUFFIX) is false, so the two suffixes select disjoint
     * file names.
     */
    public static final String ZIP_SUFFIX = ".zip";

    public static final String JSON_SUFFIX = ".json";

    public static final String IEF_SUFFIX = ".ief";

    public static final String IDF_SUFFIX = ".idf";

    public static final String IDM_SUFFIX = ".idm";

    public static final String LICENSE_SUFFIX = ".license";

    public static final String ATTACHMENT_PATH = "attachment";

    public static final String STS_SUFFIX = ".sts";

    public static final String VS_SUFFIX = ".vs";

    public static final String SFC_SUFFIX = ".sfc";

    /**
     * The three _byte suffixes are in checkFileTypeSuffix alongside their plain forms. That list
     * has 14 entries, the 12 suffixes from ZIP_SUFFIX to IDM_BYTE_SUFFIX apart from
     * ATTACHMENT_PATH, plus the link id and global root suffixes.
     */
    public static final String ZIP_BYTE_SUFFIX = ".zip_byte";

    public static final String JSON_BYTE_SUFFIX = ".json_byte";

    public static final String IDM_BYTE_SUFFIX = ".idm_byte";

    /**
     * Not part of checkFileTypeSuffix, so a membership test against that list does not count
     * ".mlf" files.
     */
    public static final String MLF_ZIP_SUFFIX = ".mlf";

    public static final String GLOBAL_ROOT_SUFFIX = ".global_root";

    /**
     * A complete file name, not a suffix, so it is matched against a whole name rather than an
     * ending.
     */
    public static final String ENTRY_SWITCH_PATCH_NAME = "ENTRYSWITCH.patch";

    /**
     * 模块名称
     */
    public static final String MODULE_EBUILDER = "ebuilder";

    /**
     * The same "systemei" value as SYSTEMEI below.
     */
    public static final String MODULE_SYSTEMEI = "systemei";

    public static final String MODULE_WORKFLOW = "workflow";

    public static final String MODULE_ORG = "org";

    public static final String MODULE_PERSONAL_RECORD = "personal_record";

    public static final String MODULE_I18N_PLUGIN = "i18n_plugin";

    /**
     * 应用市场模块名称
     */
    public static final String AUTH_MODULE_EBUILDER = "eBuilder";

    public static final String AUTH_INTERNALAPPCREATE_CODE = "internalAppCreate";

    /**
     * Besides joining queue names, the hyphen also appears inside values such as
     * "rollBack-delete", so splitting such a joined name on it can give more parts than were
     * joined.
     */
    public static final String QUEUE_SEPARATOR = "-";

    /**
     * String.split(";") drops trailing empty strings, so "a;b;".split(FOREIGN_KEY_SEPARATOR) gives
     * two tokens, "a" and "b".
     */
    public static final String FOREIGN_KEY_SEPARATOR = ";";

    public static final String COLON = ":";

    /**
     * String.split reads its argument as a regex, so "." matches any character and
     * "a.b".split(DOT) returns an empty array. Pattern.quote(DOT) splits on the literal dot and
     * gives "a" and "b".
     */
    public static final String DOT = ".";

    /**
     * 云存储至本地
     */
    public static final String CLOUD_STORE = "cloudStore";

    public static final String ClOUD_STORE_TEMPLATE = "cloudStoreTemplate";

    /**
     * 微信应用导入
     */
    public static final String WECHAT = "wechat";

    public static final String POC = "poc";

    /**
     * 单体导入
     */
    public static final String LOCAL_APP = "localApp";

    public static final String ESB = "esb";

    public static final String SYSTEMEI = "systemei";

    public static final String ESB_SETTING = "weaver-esb-setting-service";

    public static final String WORKFLOW_PATHDEF = "weaver-workflow-pathdef-service";

    /**
     * A prefix, not a full name. The public service name in the constant near the top also begins
     * with "Public" inside it, but not at its start.
     */
    public static final String PUBLIC_QUEUE_PREFIX = "Public";

    /**
     * Lower-case default column names. Comparisons against upper-case names such as the "ID" and
     * "TENANT_KEY" entries in IGNORE_FIELDS need equalsIgnoreCase to match.
     */
    public static final String DEFAULT_PRIMARY_KEY = "id";

    public static final String DELETE_TYPE_DEFAULT = "delete_type";

    public static final String TENANT_KEY_DEFAULT = "tenant_key";

    public static final String DEFAULT_ROLE_TABLE_KEY = "auth_role";

    public static final String DEFAULT_ROLE_PERM_TABLE_KEY = "auth_role_permission_set";

    public static final String DEFAULT_ROLE_FIELD_KEY = "role_name";

    /**
     * The three matrix tables share the prefix "hrm_matrix", so a startsWith(HRM_MATRIX) test
     * matches all three.
     */
    public static final String HRM_MATRIX = "hrm_matrix";

    public static final String HRM_MATRIX_CONDITION_CONFIG = "hrm_matrix_condition_config";

    public static final String HRM_MATRIX_VALUE_CONFIG = "hrm_matrix_value_config";


    public static final String COLUMN_NAME = "columnname";

    /**
     * The key is named COLUMN_TYPE but its value is "datatype".
     */
    public static final String COLUMN_TYPE = "datatype";

    /**
     * Eight lower-case database type names, from mysql through ob; equals against an upper-case
     * "MySQL" fails.
     */
    public static final String DB_MYSQL = "mysql";

    public static final String DB_ORACLE = "oracle";

    public static final String DB_SQL_SERVER = "sqlserver";

    public static final String DB_PG = "postgresql";

    public static final String DB_DM = "dm";

    public static final String DB_ST = "st";

    public static final String DB_OSCAR = "oscar";

    public static final String DB_OB = "ob";

    public static final String PACKING_PUBLIC_DB = "eteams";

    /**
     * The dotted form covers qualified names: replacing "{$publicdb}." with "" turns
     * "{$publicdb}.t" into "t". Replacing the undotted form first would leave ".t", so the dotted
     * form has to be replaced before the undotted one.
     */
    public static final String PUBLIC_DB_PLACEHOLDER = "{$publicdb}.";

    public static final String PUBLIC_DB_PLACEHOLDER_NO_SPOT = "{$publicdb}";

    /**
     * mysql日期格式
     */
    public static final String DATE_FORMAT_MYSQL = "yyyy-MM-dd HH:mm:ss";

    /**
     * oracle日期格式
     */
    public static final String DATE_FORMAT_ORACLE = "yyyy-mm-dd hh24:mi:ss";

    /**
     * These are Oracle TO_DATE/TO_CHAR masks, in which "mm" is the month and "mi" the minute.
     * Java's DateTimeFormatter reads "mm" as minutes, so these strings are for SQL text, not Java
     * formatters.
     */
    public static final String DATE_FORMAT_ORACLE_YMD = "yyyy-mm-dd";

    public static final String DATE_FORMAT_ORACLE_YM = "yyyy-mm";

    public static final String DATE_FORMAT_ORACLE_Y = "yyyy";

    public static final String DATE_FORMAT_ORACLE_HMS = "hh24:mi:ss";

    /**
     * "hh24" is Oracle's 24-hour field; the upper-case PostgreSQL mask below uses the same
     * HH24/MI/SS fields.
     */
    public static final String DATE_FORMAT_ORACLE_HM = "hh24:mi";
    /**
     * pg数据库日期格式
     */
    public static final String DATE_FORMAT_PG = "YYYY-MM-DD HH24:MI:SS";

    /**
     * Same value as SERVICELIST.
     */
    public static final String SERVICE_LIST = "serviceList";

    public static final String TRIGGER_TIME = "triggerTime";

    public static final String LATEST_VERSION = "latestVersion";

    public static final String TASK_ID = "taskId";

    public static final String SERVICE_NAME = "serviceName";

    public static final String ROLLBACK_LOCK = "rollback_lock";

    public static final String REAL_SERVICE_NAME = "realServiceName";

    public static final String DATA = "data";

    public static final String EMPLOYEEID = "employeeId";

    /**
     * "tenantKey" is camelCase, while TENANT_KEY_DEFAULT is the snake-case "tenant_key".
     */
    public static final String TENANTKEY = "tenantKey";
    public static final String DDL_CACHE = "ddl_cache";

    public static final String SYSTEM_INSTALLER = "system_installer";
    public static final String EBUILDER_QUEUE = "ebuilder_queue";
    public static final String QUEUE = "queue";
    public static final String SUSPEND_TIME = "suspendTime";

    /**
     * Two %s slots: table, then condition. For example, String.format(DELETE_FORMAT_SQL, "t",
     * "id=1") gives "delete from t where id=1 " with a trailing space.
     */
    public static final String DELETE_FORMAT_SQL = "delete from %s where %s ";

    /**
     * Three %s slots: table, set clause, condition. For example, format(..., "t", "delete_type=1",
     * "id=2") gives "update t set delete_type=1 where id=2".
     */
    public static final String LOGIC_DELETE_FORMAT_SQL = "update %s set %s where %s";

    //记录冲突
    public static final String INSERT_CONFLICT = "新增冲突";
    /**
     * Chinese labels for insert, update and delete conflicts; these are stored as text rather than
     * used as keys.
     */
    public static final String UPDATE_CONFLICT = "更新冲突";
    public static final String DELETE_CONFLICT = "删除冲突";

    //清算服务名称
    public static final String PACKING_SERVER_NAME = "ebuilder-packing-service";
    /**
     * The two routes are paths only; they start with "/" and carry no host, so they sit on top of
     * the service name above.
     */
    public static final String PACKING_SERVER_PACKING_ROUTE = "/api/packing/public/packing";
    public static final String PACKING_SERVER_STATUS_ROUTE = "/api/packing/public/packingStatus";


    //dataflow 类型
    public static final String OPERATE_RPC = "RPC";
    /**
     * Four dataflow operation types. "API" and "SAPI" differ by a leading S, so a contains("API")
     * test matches both.
     */
    public static final String OPERATE_REST_API = "API";
    public static final String OPERATE_SERVER_API = "SAPI";
    public static final String OPERATE_MESSAGE = "MESSAGE";
    public static final String OTHER_MODULE_ID_MAP = "otherModuleIdMap";

    public static final String NOT_COPY_ID_MAP = "notCopyIdMap";
    public static final String ACTION_INSERT = "insert";
    public static final String ACTION_EXPORT = "export";
    public static final String ACTION_UPDATE = "update";

    //日志状态
    public static final String OPERATE_STATUS_SUCCESS = "success";
    /**
     * "abnormal" means installation succeeded but the push failed. "success" and "fail" are the
     * same literals as STATUS_SUCCESS and STATUS_FAIL.
     */
    public static final String OPERATE_STATUS_ABNORMAL = "abnormal";//安装成功，推送失败
    public static final String OPERATE_STATUS_FAIL = "fail";
    public static final String OPERATE_STATUS_PROCEED = "proceed";

    //远程推送、同步最大调用次数
    public static final int TRY_COUNT_MAX = 3;

    // 系统临时目录
    public static final String SYS_TMP_DIR = System.getProperty("java.io.tmpdir");
    //是否配置需要归集的表名
    public static final String TARGET_GATHER_FLAG = "targetGatherFlag";
    //来源服务是否配置需要归集的表名
    public static final String SOURCE_GATHER_FLAG = "sourceGatherFlag";

    //表id使用和创建标识
    public static final String TABLE_ID_USE_STAUTS = "tableIdUseStatus";
    public static final String TABLE_ID_CREATE_STATUS = "tableIdCreateStatus";



    //表id表结构中，标识该行数据是，更新，新增，删除
    public static final Integer TABLE_ID_OPERATE_TYPE_INSERT = 1;
    /**
     * Boxed Integers: 1 for insert, 0 for update, -1 for delete. Compare with equals; unboxing a
     * null Integer throws NullPointerException.
     */
    public static final Integer TABLE_ID_OPERATE_TYPE_UPDATE = 0;
    public static final Integer TABLE_ID_OPERATE_TYPE_DELETE = -1;


    //文件类型
    public static final String FILE_FLAG = "FILE";

    /**
     * 缓存类型
     */
    public static final String BASE_CACHE_TYPE = "base_cache";
    /**
     * One of two cache type names alongside BASE_CACHE_TYPE; they share the "_cache" ending.
     */
    public static final String I18N_CACHE_TYPE = "i18n_cache";


    //license文件相关

    //解密部分,->EBlicense
    public final static String EB_APP_ID = "ebappid";
    public final static String EB_LICENSE = "license";
    //云商店license
    public final static String EB_CLOUD_LICENSE="cloudLicense";
    /**
     * "licenseMd" begins with EB_LICENSE's "license", so a startsWith("license") test also matches
     * it.
     */
    public final static String EB_LICENSE_MD = "licenseMd";
    public final static String PRILICENSECODE="priLicenseCode";
    public final static String ISPAIDAPP = "isPaidApp";
    public final static String TITLE_STATUS = "titleMsg";
    public final static String MOUSEOVER_TITLE_STATUS = "mouseoverTitleMsg";
    //命名分类路径
    public final static String PC = "pc";
    public final static String APP = "app";
    public final static String APPID = "appid";
    public final static String REP_FIELD = "rep_field";

    public final static String EB_DECRYPTKEY = "DECRYPT_KEY_PLACEHOLDER";


    /**
     * Four %s slots: selected column, table, key column, comma list. For example, format(...,
     * "id", "t", "id", "1,2") gives "SELECT id FROM t WHERE id in (1,2)".
     */
    public final static String QUERY_TABLE_ID = "SELECT %s FROM %s WHERE %s in (%s)";
    /**
     * Three slots: table, column, list, for example "SELECT * FROM t WHERE id in (1,2)".
     */
    public final static String QUERY_TABLE_DATA = "SELECT * FROM %s WHERE %s in (%s)";
    /**
     * Begins with a space so it can be appended directly after other SQL text; for example
     * format(..., "id", "3") gives " id in (3)".
     */
    public final static String QUERY_TABLE_WHERE = " %s in (%s)";
    public final static String DATA_MODEL_SERVICE = "weaver-data-model-service";

    /**
     * Both routes begin with "/sapi/dw/dbInfo/" and differ only in their last segment.
     */
    public final static String TIDB_IS_OPEN_URL = "/sapi/dw/dbInfo/tidbIsOpen";
    public final static String TIDB_NAME_URL = "/sapi/dw/dbInfo/getDbName";

    public final static String EBUILDER_APP_SERVICE="weaver-ebuilder-app-service";
    public final static String EBUILDER_FORM_SERVICE="weaver-ebuilder-form-service";
    public final static String HRM_SERVICE="weaver-hrm-service";

    public final static String EBUILDER_INSTALLER="ebuilder-installer-service";

    /**
     * The install_update and install_insert keys share the "install_" prefix and differ in their
     * remaining segments, so each is a separate cache key.
     */
    public final static String INSTALL_UPDATE_ONLY_CHECK_KEY = "install_update_only_check_key";

    public final static String INSTALL_UPDATE_SERVER_ALL_KEYS = "install_update_server_all_keys";

    public final static String INSTALL_UPDATE_SERVER_CUSTOM_PARAMS = "install_update_server_custom_params";

    @Deprecated
    public final static String INSTALL_UPDATE_SERVER_COMMON_TABLE = "install_update_server_common_table";

    @Deprecated
    public final static String INSTALL_UPDATE_SERVER_COMMON_TABLE_EX_ID = "install_update_server_common_table_ex_id";

    public final static String INSTALL_UPDATE_SERVER_DYNAMIC_TABLE_MAP = "install_update_server_dynamic_table_map";

    public final static String INSTALL_INSERT_SERVER_ALL_KEYS = "install_insert_server_all_keys";

    public final static String INSTALL_SERVER_ALL_EXPORT_ID_MAP = "install_server_all_export_id_map";

    public final static String INSTALL_UPDATE_SERVER_EXIST_UPDATE_KEYS = "install_update_server_exist_update_keys";

    public final static String INSTALL_UPDATE_SERVER_SUB_COMMON_RECORD_KEYS = "install_update_server_sub_common_record_keys";

    public final static String INSTALL_UPDATE_SAME_EID_COMMON_RECORD_LOCK = "install_update_same_eid_common_record_lock";

    public final static String INSTALL_UPDATE_SAME_EID_COMMON_RECORD_KEY = "install_update_same_eid_common_record_key";

    public final static String INSTALL_UPDATE_SAME_EID_HANDLE_RECORD_COMPLETE_LOCK = "install_update_same_eid_handle_record_complete_lock";

    public final static String INSTALL_UPDATE_SAME_EID_HANDLE_RECORD_COMPLETE_KEY = "install_update_same_eid_handle_record_complete_key";

    public final static String INSTALL_TENANT_KEY_TABLE_LOCK_KEY = "install_tenant_key_table_lock_key";

    /**
     * A prefix for table names: "dynamic_" + "t" gives "dynamic_t".
     */
    public final static String DYNAMIC_TABLE_NAME_PREFIX = "dynamic_";

    public final static String INIT_APP_COMMON_INFO = "init_app_common_info";

    public final static String INIT_TYPE= "init_type";

    public final static String INIT_APP_INSERT= "init_app_insert";

    public final static String INIT_APP_UPDATE= "init_app_update";

    /**
     * A single-letter mark, "y", and lower case, so equals("Y") is false.
     */
    public final static String FETCH_INIT_APP_MARK= "y";

    public final static String INIT_APP_UPDATE_STATUS= "init_app_update_status";

    public final static String INIT_APP_EMPLOYEE_STATUS= "init_app_employee_status";

    /**
     * 云商店 -> 判断安装包类型 -> 数据库名称 TAB ~~~ 单体 ： single
     * *
     * *                   EI  ： multi
     */
    public final static String IMPORT_PACKAGE_TYPE_MULTI= "multi";

    /**
     * Together with "multi" these are the two package type values; the comment above calls them
     * monolithic and EI packages.
     */
    public final static String IMPORT_PACKAGE_TYPE_SINGLE= "single";

    /**
     * 导入类型
     */
    public final static String IMPORT_TYPE_FLAG= "import_type_flag";


    //数据迁移初始化应用
    public final static String TRANS_APP= "trans_app";

    public final static String TRANS_APP_ERROR= "trans_app_error";

    public final static String TRANS_APP_SUPPLEMENT = "trans_app_supplement";

    public final static String TRANS_APP_ROLLBACK_DATA_FLAG = "trans_app_rollback_data_flag";

    public final static String TRANS_APP_RELEASE_TOKEN_MARK = "TRANS_APP_RELEASE_TOKEN_MARK";

    public final static String INSTALLER_TOKEN_STATUS= "installer_token_status";

    public final static String GET_INSTALLER_TOKEN_LOCK = "get_installer_token_lock";

    public final static String INSTALLER_ENGINE_EXECUTE_LOCK = "installer_engine_execute_lock";

    public final static String TRANS_APP_IMPORT_PROCESS = "trans_app_import_process";

    public final static String TRANS_APP_DATA_SERVICE_STATUS = "trans_app_data_service_status";

    public final static String TRANS_APP_DATA_SERVICE_LOCK = "trans_app_data_service_lock";

    /**
     * The same "success" literal as STATUS_SUCCESS and INIT_APP_EMPLOYEE_STATUS_SUCCESS, and
     * "fail" matches STATUS_FAIL.
     */
    public final static String TRANS_APP_DATA_SERVICE_SUCCESS = "success";

    public final static String TRANS_APP_DATA_SERVICE_FAIL = "fail";

    public final static String TRANS_APP_DATA_SERVICE_INIT = "init";

    public final static String TRANS_APP_SERVICE_DATA = "trans_app_service_data";

    public final static String TRANS_APP_URL_APP_ID = "trans_app_url_app_id";

    public final static String TRANS_APP_TASKID_CACHE = "trans_app_taskId_cache";

    public final static String SPECIAL_APP= "special_app";

    public final static String INIT_APP_EMPLOYEE_STATUS_SUCCESS= "success";

    public final static String APP_MARK_SPEC= "spec";

    /**
     * Five task states: init, process, fail, success, stop. "init" is also
     * TRANS_APP_DATA_SERVICE_INIT.
     */
    public final static String TASK_EXECUTE_STATUS_INIT= "init";
    public final static String TASK_EXECUTE_STATUS_PROCESS= "process";

    public final static String TASK_EXECUTE_STATUS_FAIL= "fail";

    public final static String TASK_EXECUTE_STATUS_SUCCESS= "success";

    public final static String TASK_EXECUTE_STATUS_STOP= "stop";

    public final static String POOL_EXECUTE_TASK_FLAG= "pool_execute_task_flag";

    public final static String POOL_EXECUTE_TASK_PROCESSING= "processing";

    public final static String FETCH_INIT_APP_LOCK = "fetch_init_app_lock";

    // -------------------------------------------------------------------------角色权限
    public final static String WEAVER_AUTHORITY = "weaver-authority";

    public final static String WEAVER_ODOC_SERVICE = "weaver-odoc-service";

    /**
     * "match" and "disMatch" differ in more than a prefix, but contains("atch") matches both.
     */
    public final static String MATCH= "match";

    public final static String DISMATCH= "disMatch";

    public final static String AUTH_ROLE_CACHE_KEY= "auth_role_cache_key";

    public final static String ROLE_EMP_CACHE_KEY = "role_emp_cache_key";

    public final static String NEW_ROLE_EMP_CACHE_KEY = "new_role_emp_cache_key";

    public final static String ROLE_EMP_LOCK_KEY = "role_emp_lock_key";

    public final static String DISMATCHING_DATA_CACHE_KEY = "dismatching_data_cache_key";

    /**
     * "insert" again, equal to INSERT.
     */
    public final static String ROLE_DATA_OPERATE_INSERT = "insert";

    public final static String AUTH_FILED_HANDLED_CACHE_KEY = "auth_filed_handled_cache_key";


    /**
     * 自定义校验规则数据cache
     */
    public final static String CUSTOM_MAPPING_DATA_CACHE_KEY = "custom_mapping_data_cache_key";

    /**
     * 自定义校验实现类型
     */
    public final static String SEGMENTTYPE = "segment";
    /**
     * The two values are snake case, in contrast with SEGMENTTYPE's single word "segment".
     */
    public final static String TRY_CATCH = "try_catch";
    public final static String AFTER_THROWING = "after_throwing";

    public final static String COMMOM_INSTALLER = "common-installer";

    public final static String EBUILDER_INSTALLER_EXCEPTION_QUEUE = "installerExceptionLogRecord";

    public final static String TABLE_STRUCTURE = "tableStructure";

    /**
     * A comma-joined list. split(",") gives four names, one of which, "character varying",
     * contains a space, so tokens must not be trimmed of inner spaces.
     */
    public final static String VARCHAR_FIELD_TYPE = "varchar,varchar2,nvarchar,character varying";

    /**
     * "tinyint", "number", "numeric" and "int" appear in both this list and TINYINT_FIELD_TYPE, so
     * a type name can match more than one list.
     */
    public final static String BIGINT_FIELD_TYPE = "bigint,number,numeric,tinyint,int,decimal";

    public final static String TINYINT_FIELD_TYPE = "tinyint,number,smallint,int,int4,bigint,numeric,double,int1,double,integer";

    public final static String DATE_FIELD_TYPE = "datetime,date,datetime2,timestamp,timestamp without time zone";

    /**
     * "nvarchar(max)" holds no comma, so split(",") keeps it whole, parentheses included.
     */
    public final static String TEXT_FIELD_TYPE = "text,longtext,clob,nvarchar(max),mediumtext";

    public final static String CHAR_FIELD_TYPE = "bpchar,char,bit";

    /**
     * 系统类型 Url
     */
    public final static String SYS_URL= "/sapi/bs/license/getVersion";
    /**
     * The value carries a "_01" suffix, so only that exact string matches.
     */
    public final static String CAN_PARSE_BYTE= "can_parse_byte_01";
    public final static String IMPORT_PRE_FLOW_URL= "/sapi/workflow/core/workflowinstall/formInstallPreHandleVerification";

    public static final String IMPORT_PRE_EBFROM_URL = "/sapi/ebuilder/form/installer/check";

    //----------------------------------------公共线程池
    public static final int CPU_SIZE = Runtime.getRuntime().availableProcessors();
    /**
     * A left shift by one doubles the count: 8 processors give 16. availableProcessors is at least
     * 1, so this is at least 2, and both values are fixed when the class initializes.
     */
    public static final int MAX_THREAD_SIZE = CPU_SIZE << 1;

    /**
     * sql拼接中是否使用自动构建的redis缓存key值
     */
    public static final String EBUILLDER_INSTALLER_SQL_INFO = "ebuilder_installer_sql_info";

    /**
     * 自动构建map的key
     */
    public static final String AUTOBUILD = "autoBuild";

    /**
     * version_info表名
     */
    public static final String IE_VERSION_INFO_TABLE = "ie_version_info";

    /**
     * ie文件link_id后缀
     */
    public static final String IE_LINK_ID_SUFFIX = ".link_id";


    /**
     * 关联数据缓存key
     */
    public static final String REFID_DATA = "ref_data";

    /**
     * 全局id登记缓存key
     */
    public static final String GLOBAL_ID_CONFIG_KEY = "globalIdConfigKey";

    /**
     * 关联子表内多个子表同一个表多个关键字段
     */
    public static final String MULTI_GLOBAL_CONFIG_CACHE = "multiGlobalConfig";
    /**
     * The multi-global keys are camelCase and distinct, while the comment above groups them
     * together.
     */
    public static final String MULTI_GLOBAL_ID_MAP_CACHE = "multiGlobalIdMap";
    public static final String MULTI_GLOBAL_UPDATE = "multiGlobalUpdate";

    /**
     * 模糊处理登记缓存key
     */
    public static final String FUZZY_GLOBAL_ID_CONFIG_KEY = "fuzzyGlobalIdConfigKey";

    /**
     * 模糊id替换登记缓存key
     */
    public static final String FUZZY_GLOBAL_ID_MAP_CACHE_KEY = "fuzzyGlobalIdMapCacheKey";
    /**
     * Longer key from the same family; its value begins with the fuzzy id map key's "fuzzyGlobal"
     * stem.
     */
    public static final String FUZZY_GLOBAL_HISTORY_REPLACE_ID_MAP_CACHE_KEY = "fuzzyGlobalHistoryReplaceIdMapCacheKey";

    /**
     * 历史数据链表缓存key
     */
    public static final String NOT_REPLACE_CURRENT_LINK = "not_replace_current_link";
    public static final String REPLACED_HISTORY_LINK = "replaced_history_link";

    /**
     * 跨服务EI模块互安装缓存key
     */
    public static final String SYSTEM_EI_CROSS_SERVER_INFO_CACHE_KEY = "SYSTEM_EI_CROSS_SERVER_INFO_CACHE_KEY";

    /**
     * 需要忽略的字段
     */
    public static final String[] IGNORE_FIELDS = new String[]{"UPDATER","UPDATE_TIME","TENANT_KEY","name","multi_task_id","multi_path_id","is_top","is_flow","IS_DELETE","ID","FT_STATUS","FORM_DATA_ID","flow_system_number","flow_status","flow_id","dn_first","data_status","DATA_INDEX","current_step","CREATOR","CREATE_TIME","classification_expire","classification"};


    /**
     * 需要忽略的表
     */
    public static final String[] IGNORE_TABLE =  new String[]{"field_option","formdata_template_details","ebda_app_ecode_id"};

    /**
     * 多模块缓存
     */
    public static final String MULTI_MODULE_DATA_MAP_CACHE_KEY = "MULTI_MODULE_DATA_MAP_CACHE_KEY";
    /**
     * The three multi-module keys are upper-case values equal to their constant names.
     */
    public static final String MULTI_MODULE_ALL_ID_MAP_CACHE_KEY = "MULTI_MODULE_ALL_ID_MAP_CACHE_KEY";
    public static final String MULTI_MODULE_ALL_EXPORT_ID_MAPPING_CACHE_KEY = "MULTI_MODULE_ALL_EXPORT_ID_MAPPING_CACHE_KEY";




    /**
     * camelCase map keys; "exportId" and "exportTargetId" share a stem, so only equals
     * distinguishes them.
     */
    public static final String VERSIONINFO = "versionInfo";
    public static final String PROCESSMODE = "processMode";

    public static final String CREATOR = "creator";
    public static final String SOURCEID = "sourceId";
    public static final String EXPORTID = "exportId";
    public static final String IMPORTID = "importId";

    public static final String SOURCETARGETID = "sourceTargetId";
    public static final String EXPORTTARGETID = "exportTargetId";
    public static final String IMPORTTARGETID = "importTargetId";

    public static final String TABLENAME = "tableName";
    public static final String RELATIONLINKSET = "relationLinkSet";

    /**
     * 版本比对是否相等
     */
    public static final String COMPARE_BASE_VERSION = "compareBaseVersion";
    /**
     * Three version comparison keys, base, normal and git, each a distinct value.
     */
    public static final String COMPARE_NORMAL_VERSION = "compareNormalVersion";
    public static final String COMPARE_GIT_VERSION = "compareGitVersion";
    public static final String LOW_SERVICE_INFO = "lowServiceInfo";

    /**
     * 清算为了区分平台
     */
    public static final String PACKING_DATABASEID = "packingDatabaseId";
    /**
     * A lock key in snake case, next to camelCase cache keys.
     */
    public static final String INSTALL_IE_VERSION_SAVE_LOCK_KEY = "install_ie_version_save_lock_key";

    public static final String INSTALL_MUST_UPDATE_SERVER_LIST = "install_must_update_server_list";

    public static final String RE_CALLBACK_MQ = "reCallbackMq";

    public static final String DIGITAL_CIRCUIT = "DIGITAL_CIRCUIT";

    public static final String SP_INSTALLER_FLAG_LICENSE = "reInstallerFlagLicense";

    //安装部分

    public static final String THIRDPARTY = "THIRDPARTY";
    /**
     * "sp" is lower case, while THIRDPARTY is upper case.
     */
    public static final String SP = "sp";


    /**
     * Ends with ";", the same character as FOREIGN_KEY_SEPARATOR, so splitting on that separator
     * cuts the flag off from whatever follows it.
     */
    public static final String COMPARE_COLUMN_BEFORE_FLAG = "$before$;";

    public static final String INSTALLER_ASSIGNED_SERVICES = "installer_assigned_services";

    public static final String NEW_ID_FIRST_ORIGIN_REDIS_KEY = "new_id_first_origin_redis_key";

    public static final String NEW_ID_FIRST_ORIGIN_LOCK_KEY = "new_id_first_origin_lock_key";

    public static final String NULL_FIELD_PLACEHOLDER = "@null@";

    public static final String EMPTY_FIELD_PLACEHOLDER = "@empty@";

    public static final String DISMATCH_KEY_PLACEHOLDER = "@dismatch@";

    /**
     * Ends with ":" so an id can be appended: RDS_CORE_ASYNC_PROCESS + "42" gives
     * "coreHandle:future:processing:42".
     */
    public static final String RDS_CORE_ASYNC_PROCESS = "coreHandle:future:processing:";

    public static final String RDS_CORE_ASYNC_PROCESS_ERR = "coreHandle:send:installer:mq:err:";

    public static final String ROLL_BACK = "rollBack";

    /**
     * 自定义安装逻辑sql，用于覆盖内部逻辑
     */
    public static final String CUSTOM_SQL = "CUSTOM_SQL";

    /**
     * 特殊安装包特别标记
     */
    public static final String SPECIAL_PACKAGE = "special_package";

    /**
     * 所有团队
     */
    public static final String ALL_TEAMS = "allTeams";

    /**
     * The two SPECIAL_FOLLOW keys differ only in PACKAGE versus EI_BINDING.
     */
    public static final String SPECIAL_FOLLOW_PACKAGE_PACKING_TABLE_CONFIG = "SPECIAL_FOLLOW_PACKAGE_PACKING_TABLE_CONFIG";

    public static final String SPECIAL_FOLLOW_EI_BINDING_PACKING_TABLE_CONFIG = "SPECIAL_FOLLOW_EI_BINDING_PACKING_TABLE_CONFIG";

    public static final String EB_SEGMENT_EBUILDER_SUB_TASK_STATUS = "eb_segment_ebuilder_sub_task_status";

    /**
     * A prefix, "ZIP_", for building names by concatenation.
     */
    public static final String ZIP_PRE = "ZIP_";



    /**
     *  国际化词条相关参数
     */
    public static final String MULTILINGUALISM_FILE_ID_CACHE_FLAG = "MULTILINGUALISM_FILE_ID_CACHE_FLAG";
    public static final String MULTILINGUALISM_SUPPORT_TYPE_FLAG = "MULTILINGUALISM_SUPPORT_TYPE_FLAG";
    /**
     * Same literal as the mapping-center NO_IMPORT, "NO_IMPORT".
     */
    public static final String MULTILINGUALISM_NO_IMPORT = "NO_IMPORT";

    public static final String MULTILINGUALISM_I18N_TABLE_FLAG = "i18n_cuslabel";
    public static final String MULTILINGUALISM_I18N_INDEX_ID_COLUMN_FLAG = "indexid";
    public static final String MULTILINGUALISM_I18N_LANGUAGE_ID_COLUMN_FLAG = "languageid";
    public static final String MULTILINGUALISM_PROCESS_BAR_FLAG = "MULTILINGUALISM_PROCESS_BAR_FLAG";
    public static final String MULTILINGUALISM_PROCESS_BAR_FINALLY_FLAG = "MULTILINGUALISM_PROCESS_BAR_FINALLY_FLAG";
    public static final String MULTILINGUALISM_IMPORT_EXPORT_ID_LIST_FLAG = "MULTILINGUALISM_IMPORT_EXPORT_ID_LIST_FLAG";
    public static final String MULTILINGUALISM_IMPORT_POST_HANDLE_MSG_FLAG = "MULTILINGUALISM_IMPORT_POST_HANDLE_MSG_FLAG";
    /**
     * The value is "MULTILINGUALISM_PROFILE_SAVE_CACHE_FLAG", without the "I18N" that appears in
     * the constant's name.
     */
    public static final String MULTILINGUALISM_I18N_PROFILE_SAVE_CACHE_FLAG = "MULTILINGUALISM_PROFILE_SAVE_CACHE_FLAG";
    /**
     * 任务中断记录标识
     */
    public static final String INSTALLER_TASK_INTERRUPT_RECORD_FLAG = "task:interrupt:record:flag";

    //特殊包缓存
    public static final String SPECIAL_PACKAGE_APP_ID_CACHE_KEY = "special:package:app:id:cache:key:";


    /**
     * 安装统计文件类型后缀
     */
    public static final List<String> checkFileTypeSuffix = Arrays.asList(ZIP_SUFFIX, JSON_SUFFIX, IEF_SUFFIX, IDF_SUFFIX, IDM_SUFFIX, LICENSE_SUFFIX,
            STS_SUFFIX, VS_SUFFIX, SFC_SUFFIX, ZIP_BYTE_SUFFIX, JSON_BYTE_SUFFIX, IDM_BYTE_SUFFIX,
            IE_LINK_ID_SUFFIX, GLOBAL_ROOT_SUFFIX);


    /**
     * redis中，是否存在需要在流程名称中加后缀标记
     */
    public static final String INSTALLER_ADD_SUFFIX = "add_suffix_falg";


    /**
     * Both replace flags end with ":" so an id or table name can be appended as the last key
     * segment, as with the other colon-ended prefixes.
     */
    public static final String POST_TABLE_NAME_REPLACE_FLAG = "post:tablename:replace:flag:";
    public static final String POST_GLOBAL_ID_REPLACE_FLAG = "post:global:id:replace:flag:";

    /**
     * 相关模块已安装标识
     */
    public static final String INSTALLER_INTEGRATION_REF = "installer_integration_ref";



    /** Where an import unpacks its package (FileUtil adds the task's folder and file names). */
    public static final String TEMP_DIR = SYS_TMP_DIR + java.io.File.separator + "ebuilder-installer" + java.io.File.separator;
}
