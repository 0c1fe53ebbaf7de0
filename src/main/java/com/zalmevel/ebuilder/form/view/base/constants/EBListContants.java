/*
 * Holds the keys and identifiers that list views use to read and write their settings, plugin
 * resources, toolbar button actions and batch data operations. Every value is a static final
 * constant, and NLIST_BASE_INFO_KEYS gathers ten of the base-setting keys into one array. The
 * class has no methods, so there is no call order to keep.
 */
package com.zalmevel.ebuilder.form.view.base.constants;

public class EBListContants {
    /**
     * The string "tableField" here is the same value as NLIST_FIELD_KEY, so a key in this array
     * and that constant name the same entry.
     */
    public static final String[] NOT_TRANS_FORM_FIELD = {"listField", "tableField", "topOperatBtns", "bottomOperatBtns", "cardLayout"};
    /**
     * These five values together identify where plugin resources are looked up: package, resource
     * type, tenant key and scope.
     */
    public static final String PLUGINS_RESOURCE_PACKAGE = "@weapp/ebdcontainercoms";
    public static final String PLUGINS_RESOURCE_TYPE = "ebList";
    /**
     * Same string as EbCommonProjectConstant.VIEW_TYPE.EBBROWSERLIST, so the two resource types
     * line up with view type names.
     */
    public static final String EBBROWSERLIST_PLUGINS_RESOURCE_TYPE = "ebBrowserList";
    public static final String PLUGINS_TENANT_KEY = "all_teams";
    public static final String PLUGINS_RESOURCE_SCOPE = "All";
    /** 列表字段 */
    public static final String NLIST_FIELD_KEY = "tableField";
    /** 排序规则 */
    public static final String NLIST_ORDER_KEY = "order";
    /**
     * Same strings as EbCommonProjectConstant.GANTT_CONFIG_KEY.CONDITION and FILTER, so list and
     * gantt configurations share these two key names.
     */
    public static final String NLIST_SEARCH_KEY = "searchConditions";
    public static final String NLIST_FILTER_KEY = "filter";
    //基本设置-nlist.base.name
    /**标题-nlist.base.name.title */
    public static final String NLIST_TITLE_KEY = "title";
    public static final String NLIST_HIDE_TABLE_HEADER_KEY = "hideTableHeader";
    /**
     * Together with the three keys around it, this is one of the ten entries in
     * NLIST_BASE_INFO_KEYS.
     */
    public static final String NLIST_ENABLE_EPREAD_TOP_KEY = "enableSpreadTop";
    public static final String NLIST_HIDE_CHECKBOX_KEY = "hideCheckbox";
    //开启只读态
    public static final String NLIST_OPEN_READ_STATE_KEY = "openReadState";
    public static final String NLIST_MODE_KEY = "mode";
    public static final String NLIST_SHOW_GIRD_KEY = "showGrid";
    public static final String NLIST_GIRD_ROW_COL_KEY = "gridRowCol";
    public static final String NLIST_GIRD_WIDTH_KEY = "gridWidth";
    public static final String NLIST_GIRD_HEIGH_KEY = "gridHeight";
    //使用动态统计逻辑-eb使用资源key
    public static final String STATISTICS_KEY = "listStatistics";
    /**
     * The placeholder is STATISTICS_KEY wrapped in "${" and "}$", so renaming the key without
     * changing this text leaves the two out of step.
     */
    public static final String STATISTICS_PLACE = "${listStatistics}$";
    public static final String EB_LIST_ID_KEY = "ebListId";
    /**基本设置-pageSize */
    public static final String NLIST_PAGESIZE_KEY = "pageSize";
    //工具栏-buttonConfig
    /** buttonConfig */
    public static final String BUTTONCONFIG_KEY = "buttonConfig";
    public static final String BTNS_KEY = "btns";
    /** 开启只读态-readState */
    public static final String READ_STATE= "readState";
    /**
     * Event trigger, action type and action list key that together describe a configured button
     * action.
     */
    public static final String BUTTON_ACTION_TYPE_KEY = "CLICK";
    /** 行为类型-DatasetEventAction */
    public static final String BUTTON_ACTION_EVENT_TYPE_KEY = "DatasetEventAction";
    /** 行为集-actions */
    public static final String BUTTON_ACTION_KEY = "actions";
    // 数据集组件回调的pluginName，funcName标识
    /** 数据集行为回调 */
    public static final String BUTTON_PLUGIN_NAME_KEY = "EbListEventAction";
    /**
     * BUTTON_PLUGIN_NAME_KEY and this function name form one pair, and both are needed to name the
     * callback that dataset actions go to.
     */
    public static final String BUTTON_PLUGIN_FUNC_KEY = "onExcuEventAction";
    /** 按钮类型-DATASET */
    public static final String BUTTON_TYPE_KEY = "DATASET";
    // 数据集权限类型
    public static final String BUTTON_PERMISSION_TYPE_KEY = "DATASET_PERMISSION";
    //数据页设置置顶
    public static final String SET_TOP = "setTop";
    /**
     * Sub-keys of the SET_TOP setting, one for the top type and one for its rule.
     */
    public static final String SET_TOP_TYPE = "setTopType";
    public static final String SET_TOP_RULE = "setTopRule";
    // 数据集数据操作js方法
    /** 批量新建新增字段行为 */
    public static final String DATA_OPERATE_BATCH_ADD_FIELDS = "batchAddFields";
    /**
     * Batch operation names come in pairs: a fields key and an action key for adding, and a value
     * key and an action key for editing.
     */
    public static final String DATA_OPERATE_BATCH_EDIT_FIELDS = "batchEditFields";
    /** 批量编辑 */
    public static final String DATA_OPERATE_BATCH_EDIT = "batchEdit";
    public static final String DATA_OPERATE_BATCH_EDIT_VALUE = "batchEditValue";
    public static final String DATA_OPERATE_BATCH_ADD = "batchAdd";
    /** 数据集挂载插件的ID */
    public static final Long REF_PLUGIN_PACKAGE_ID = 933846626099339271L;
    /**
     * Boxed Long constants, so comparing them with another Long object needs equals rather than
     * ==.
     */
    public static final Long EBROWSER_REF_PLUGIN_PACKAGE_ID = 1077426678521053257L;
    /**
     * 基本信息key集合
     */
    public static final String[] NLIST_BASE_INFO_KEYS = {
            NLIST_TITLE_KEY,
            NLIST_HIDE_TABLE_HEADER_KEY,
            NLIST_ENABLE_EPREAD_TOP_KEY,
            NLIST_HIDE_CHECKBOX_KEY,
            NLIST_OPEN_READ_STATE_KEY,
            NLIST_MODE_KEY,
            NLIST_SHOW_GIRD_KEY,
            NLIST_GIRD_ROW_COL_KEY,
            NLIST_GIRD_WIDTH_KEY,
            NLIST_GIRD_HEIGH_KEY
    };

    /**
     * Its value begins with an underscore, unlike the other keys in this class.
     */
    public static final String _PLUGIN_ADDITION = "_plugin_addition";
}
