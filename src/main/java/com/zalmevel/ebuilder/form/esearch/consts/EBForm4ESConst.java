/*
 * Shared string constants for the search integration: the queue names and module keys
 * SendESNotification stamps on outgoing messages, plus field and parameter names used when
 * querying index data.
 */
package com.zalmevel.ebuilder.form.esearch.consts;

public class EBForm4ESConst {

    /**
     * This data queue receives single and batched data messages as well as comment messages.
     */
    public static final String SEND_ES_DATA_QUEUE="ebuilderform_data_fullsearch";
    public static final String SEND_ES_RIGHT_QUEUE="ebuilderform_right_fullsearch";
    /**
     * Only the reset-all sender uses this queue, and it sends through the async client rather than
     * the RPC service.
     */
    public static final String RESET_ALL_HIS_DATA="ebuilderform_fullsearch_reset_all_data";

    /**
     * The module key goes into each data message and MODULE_RIGHT_KEY into permission messages;
     * the reset and comment senders use a literal instead.
     */
    public static final String MODULE_KEY="ebdata";
    public static final String MODULE_RIGHT_KEY="ebright";


    //查询全部数据
    public static final String ALL_DATA="alldata";
    //定义所有需要查询的字段
    public static final String OBJ_ID ="objId";
    public static final String OBJ_NAME ="objName";
    public static final String APP_ID ="appId";
    public static final String APP_NAME ="appName";
    public static final String STATUS ="status";
    public static final String CLASSIFICATION ="seclevel";
    //其他字段
    public static final String TEMP_FORMDATAID="form_data_id";
    public static final String PAGE_SIZE ="pageSize";
    public static final String PAGE_NUM ="pageNum";
    public static final String TOTAL ="total";
    public static final String POST="POST";
    public static final String POST_JZ="POST_JZ";
    public static final String POST_LEVEL="POST_LEVEL";
    public static final String USER_WB="USER_WB";
    public static final String EVERYONE_WB="EVERYONE_WB";
    //自定义权限的
    public static final String EB_OBJID="EB_OBJID";

    public static final String TAG = "tag";

    /**
     * 附件索引数据
     */
    //技术参数
    public static final String FILE_INDEX_CONFIG = "fileIndexConfig";
    public static final String MODULE_FLAG = "moduleFlag";
    public static final String INDEX_TEMPLATE = "indexTemplate";

    public static final String EXT_CONFIG = "extConfig ";


    /**
     * 电子表单知识树
     */
    public static final String K_TREE="ebdcus_ktree";

    /**
     * 兼容ebuilderform知识库
     */
    public static final String VERSIONID = "versionid";

}
