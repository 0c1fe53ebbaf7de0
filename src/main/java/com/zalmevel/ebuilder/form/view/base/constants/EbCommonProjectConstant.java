/*
 * Shared constant keys for card, kanban, gantt and list views, with permission codes, menu item
 * keys and view type names. Most nested interfaces group string or int codes for one feature.
 * EB_SYSTEM_FIELD is the only part with logic: its static block fills three HashMaps the first
 * time that nested class is initialized. NAME_MAP maps system field keys to column names, ID_MAP
 * maps them back, and DATASOURCE_PERM_MAP turns a datasource operation into a data permission
 * code. Those maps are plain public static fields, not final, so every caller reads and writes the
 * same instances.
 */
package com.zalmevel.ebuilder.form.view.base.constants;

import java.util.HashMap;
import java.util.Map;

public class EbCommonProjectConstant{
     
    /**
     * 卡片视图菜单对象key
     */
    public static final String CARD_MENU = "cardMenus";
    public static final String KANBAN_QUERY_PREFIX_KEY = "kanban_query_prefix_key";
    /**
     * Ends with an underscore, unlike OPTION_MENU_ITEM_KEY.MOVE_DATA ("moveData").
     */
    public static final String MOVE_DATA_FLAG = "moveData_";
    /**
     * Keys of a dataset request payload: the ids of the data, a map of values and the operation
     * info.
     */
    public static final String DS_KEY_DATA_IDS = "dataIds";
    public static final String DS_KEY_DATA_VALUES = "valueMap";
    public static final String DS_KEY_OPERATION_INFO = "operationInfo";
    /**
     * 系统字段key
     */
    public static class EB_SYSTEM_FIELD{
        /**
         * Keys are strings holding numbers, so map lookups must use "5", not the int 5.
         */
        public static String KEY_NAME = "1";
        public static String KEY_CREATOR = "2";
        public static String KEY_CREATE_TIME = "3";
        public static String KEY_UPDATE_TIME = "4";
        public static String KEY_ID = "5";
        public static String KEY_UPDATER = "6";
        public static String KEY_DATA_STATUS = "8";
        public static String KEY_FLOW_STATUS = "9";
        public static String KEY_CURRENT_STEP = "10";
        public static String KEY_OPERATION_COLUMN = "13";
        public static String KEY_FLOW_SYSTEM_NUMBER = "16";

        /**
         * Filled only in the static block below; HashMap keeps no insertion order, so iterating
         * over these maps gives no fixed field order.
         */
        public static Map<String,String> NAME_MAP;
        public static Map<String,String> ID_MAP;
        public static Map<String,String> DATASOURCE_PERM_MAP;

        static  {
            // Example: NAME_MAP.get(KEY_ID) is NAME_MAP.get("5"), which returns "id".
            NAME_MAP = new HashMap<>();
            NAME_MAP.put(KEY_NAME,"name");
            NAME_MAP.put(KEY_CREATOR,"creator");
            NAME_MAP.put(KEY_UPDATER,"updater");
            NAME_MAP.put(KEY_CREATE_TIME,"create_time");
            NAME_MAP.put(KEY_UPDATE_TIME,"update_time");
            NAME_MAP.put(KEY_ID,"id");
            NAME_MAP.put(KEY_DATA_STATUS,"data_status");
            NAME_MAP.put(KEY_FLOW_STATUS,"flow_status");
            NAME_MAP.put(KEY_CURRENT_STEP,"current_step");
            NAME_MAP.put(KEY_OPERATION_COLUMN,"operation_column");
            NAME_MAP.put(KEY_FLOW_SYSTEM_NUMBER,"flow_system_number");

            // ID_MAP is the reverse lookup from column name to system field key.
            ID_MAP = new HashMap<>();
            // Each of the eleven entries mirrors one in NAME_MAP, so adding a system field means
            // adding it to both maps; for example "create_time" gives "3".
            ID_MAP.put("name",KEY_NAME);
            ID_MAP.put("creator",KEY_CREATOR);
            ID_MAP.put("updater",KEY_UPDATER);
            ID_MAP.put("create_time",KEY_CREATE_TIME);
            ID_MAP.put("update_time",KEY_UPDATE_TIME);
            ID_MAP.put("id",KEY_ID);
            ID_MAP.put("data_status",KEY_DATA_STATUS);
            ID_MAP.put("flow_status",KEY_FLOW_STATUS);
            ID_MAP.put("current_step",KEY_CURRENT_STEP);
            ID_MAP.put("operation_column",KEY_OPERATION_COLUMN);
            ID_MAP.put("flow_system_number",KEY_FLOW_SYSTEM_NUMBER);

            // Keys are the DATASOURCE_OPERATION_TYPE values. Both "update" and "delete" resolve to
            // "data_update", and "data_delete" from DATA_PERMISSION is not a value of this map.
            DATASOURCE_PERM_MAP = new HashMap<>();
            DATASOURCE_PERM_MAP.put("select","data_read");
            DATASOURCE_PERM_MAP.put("insert","data_add");
            DATASOURCE_PERM_MAP.put("update","data_update");
            DATASOURCE_PERM_MAP.put("delete","data_update");
        }

    }

    /**
     * 看板分组时分组依据字段类型
     */
    public interface KANBAN_DATA_GROUP{
        /**
         * Boxed Integer values 0 and 1, so comparing them with other Integer objects should use
         * equals.
         */
        public static Integer UNITED = 0;//一致性
        public static Integer DISTINCT = 1;//不一致性
    }

    /**
     * 甘特图时间单位
     */
    public interface GANTT_TIME_UNIT{
        /**
         * Unit codes rise from "0" for day to "4" for year, in order of unit size.
         */
        public static final String DAY = "0";// 天
        public static final String WEEK = "1";// 周
        public static final String MONTH = "2";// 月
        public static final String QUARTER = "3";// 季度
        public static final String YEAR = "4";// 年
    }

    /**
     * 甘特图默认颜色
     */
    public interface GANTT_DEFAULT_COLOR{
        /**
         * Hex colour strings for the planned bar and the actual bar, matching the SCHEDULE and
         * ACTUAL names in GANTT_OCCUPY_CATEGORY.
         */
        public static final String SCHEDULE = "#cbcbcc";
        public static final String ACTUAL = "#3BBF67";
    }

    /**
     * 甘特图任务占用分类
     */
    public interface GANTT_OCCUPY_CATEGORY{
        /**
         * Category codes "1" for planned and "2" for actual.
         */
        public static final String SCHEDULE = "1";
        public static final String ACTUAL = "2";
    }

    public interface GANTT_DATA_SAVE_TYPE{
        /**
         * How a gantt save is applied: update the row in place, or add it as a sibling, child or
         * parent of the target.
         */
        public static final String UPDATE = "update";
        public static final String ADD_SIBLING = "addSibling";
        public static final String ADD_CHILD = "addChild";
        public static final String ADD_PARENT = "addParent";
    }

    /**
     * 条件比较类型
     */
    public interface COMPARE_TYPE{
        /**
         * Operator strings for conditions, one for membership in a set and one for equality.
         */
        public static final String IN = "in";
        public static final String EQ = "eq";
    }

    public interface DATASOURCE_OPERATION_TYPE{
        /**
         * These four strings are the keys of EB_SYSTEM_FIELD.DATASOURCE_PERM_MAP.
         */
        public static final String SELECT = "select";
        public static final String INSERT = "insert";
        public static final String UPDATE = "update";
        public static final String DELETE = "delete";
    }

    /**
     * 甘特图数据操作
     */
    public interface GANTT_DATA_OPERATE{
        /**
         * Operation codes "1" to "6": view, edit, delete, and three add variants.
         */
        public static final String VIEW = "1";
        public static final String EDIT = "2";
        public static final String DELETE = "3";
        public static final String ADDSUP = "4";
        public static final String ADD = "5";
        public static final String ADDSUB = "6";
    }

    /**
     * 甘特图任务完成比例
     */
    public interface GANTT_PROGRESS{
        /**
         * Completion ratio written as a string: "0" for nothing done and "1" for fully done.
         */
        public static final String ZERO = "0";
        public static final String FULL = "1";
    }

    /**
     * The value takes the form table.column and points at the name column of the gantt table.
     */
    public interface MULTI_LANGUAGE_TABLE_FIELD {
        // 甘特图名称
        public static final String GANTT_NAME = "ebdf_gantt_chart.show_name";
    }

    /**
     * 拖拽结果字段key
     */
    public interface DRAG_RESULT_KEY{
        /**
         * Result keys that a drag operation reports.
         */
        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";
    }

    public interface DATA_KEY_FIELD{
        /**
         * Keys that name a field by its id and by its name.
         */
        public static final String FIELD_ID = "fieldId";
        public static final String FIELD_NAME = "fieldName";
    }

    public interface OPTION_MENU_ITEM_KEY{
        /**
         * ADD_DATA shares the string "addData" with KANBAN_MENU_ITEM_KEY.ADD_DATA, and EDIT_OPTION
         * has the value "updateOption".
         */
        public static final String ADD_DATA = "addData";
        public static final String MOVE_DATA = "moveData";
        public static final String DELETE_OPTION = "deleteOption";
        public static final String EDIT_OPTION = "updateOption";
    }

    public interface KANBAN_MENU_ITEM_KEY{
        /**
         * Menu items for adding a group or adding data on a kanban board.
         */
        public static final String ADD_GROUP = "addGroup";
        public static final String ADD_DATA = "addData";

    }

    public interface CARD_MENU_ITEM_KEY{
        /**
         * Card menu actions; FOLLOW and UN_FOLLOW are the two states of one toggle.
         */
        public static final String EDIT = "edit";
        public static final String DELETE =  "delete";
        public static final String FOLLOW = "follow";
        public static final String UN_FOLLOW = "unfollow";
    }

    /**
     * 自定义按钮操作类型
     */
    public interface BUTTON_EVENT_TYPE{
        /**
         * Custom button operation codes run from "1" to "5".
         */
        public static final String PREVIEW = "1";
        public static final String RENAME = "2";
        public static final String COPY = "3";
        public static final String DELETE = "4";
        public static final String PAGE_URL = "5";
    }

    /**
     * 流程权限类型
     */
    public interface FLOW_PERMISSION {
        /**
         * Permission codes carry a "wf_" prefix for flow permissions and a "data_" prefix for form
         * data permissions.
         */
        public static final String FLOW_READ = "wf_read";
        public static final String FLOW_UPDATE = "wf_update";
        public static final String FLOW_DELETE = "wf_delete";
    }

    /**
     * 表单数据权限类型
     */
    public interface DATA_PERMISSION {
        /**
         * Some of these codes are the values of EB_SYSTEM_FIELD.DATASOURCE_PERM_MAP, which never
         * produces DATA_DELETE or DATA_COMMENT.
         */
        public static final String DATA_READ = "data_read";
        public static final String DATA_UPDATE = "data_update";
        public static final String DATA_DELETE = "data_delete";
        public static final String DATA_COMMENT = "data_comment";
        public static final String DATA_ADD = "data_add";
    }

    /**
     * 按钮展示位置枚举值
     */
    public interface SHOW_POSITION{
        /**
         * Places a button can be shown: top right, or inside the top-right dropdown.
         */
        public static final String RIGHT_TOP = "rightTop";
        public static final String RIGHT_TOP_DROPDOWN = "rightTopDropDown";
    }

    /**
     * 表单字段类型
     */
    public interface FIELD_TYPE{
        //时间类型
        public static final String DATE = "Date";
        /**
         * 多行文本
         */
        public static final String TEXTAREA = "TextArea";
        /**
         * 下拉框
         */
        public static final String SELECT = "Select";
        /**
         * 部门元素
         */
        public static final String DEPARTMENT = "Department";
        /**
         * 数字
         */
        public static final String NUMBER = "Number";
        /**
         * 时间组件
         */
        public static final String TIME_COMPONENT = "TimeComponent";
        /**
         * 图片单选按钮
         */
        public static final String IMAGE_RAIO_BOX= "ImageRadioBox";
        /**
         * 图片多选按钮
         */
        public static final String IMAGE_CHECK_BOX = "ImageCheckBox";

    }
    /**
     * 看板搜索类型常量
     */
    public interface KANBAN_SEARCH_TYPE{
        /**
         * Kanban search modes: "1" for quick and "2" for advanced.
         */
        public static final String QUICK = "1";
        public static final String ADVANCE = "2";
    }

    public interface KANBAN_OPTION_FIELD_TYPE{
        /**
         * Same value as FIELD_TYPE.SELECT.
         */
        public static final String SELECT = "Select";
    }

    /**
     * 看板数据分组类型
     */
    public interface KANBAN_DATA_GROUP_TYPE{
        /**
         * 未开启默认分组
         */
        public static final int DEFAULT = 100;
        /**
         * Primitive int values 100 and 101, which keeps them apart from the 0 and 1 used by
         * KANBAN_DATA_GROUP and KANBAN_GROUP_TYPE.
         */
        public static final int DISTNCT = 101;
    }

    public interface KANBAN_GROUP_TYPE{
        /**
         * 自定义类型
         */
        public static final int CUSTOM = 0;
        /**
         * Group type codes from 0 for custom to 3 for condition.
         */
        public static final int FIELD = 1;
        public static final int DATE = 2;
        public static final int CONDITION = 3;
    }

    /**
     * 视图类型键値
     */
    public interface REAL_VIEW_TYPE{
        /**
         * Names start with a capital letter here, while VIEW_TYPE uses camelCase with a "View"
         * suffix, so the two sets can't be swapped for each other.
         */
        public static final String CALENDAR = "Calendar";
        public static final String MINDMAP = "MindMap";
        public static final String KANBAN= "Kanban";
        public static final String OCCUPY= "Occupy";
        public static final String GANTT= "Gantt";
        public static final String NLIST = "NList";
    }

    /**
     * 甘特图配置信息key
     */
    public interface GANTT_CONFIG_KEY{
        /**
         * ORDER, FILTER and CONDITION use the same strings as the list keys in EBListContants,
         * while the kanban keys differ ("orders", "condition").
         */
        public static final String SETTING = "setting";
        public static final String FIELD = "field";
        public static final String FILTER = "filter";
        public static final String ORDER = "order";
        public static final String CONDITION = "searchConditions";
        public static final String BUTTONS = "buttons";
        public static final String CONVERT = "convert";

    }

    /**
     * 看板配置信息key
     */
    public interface KANBAN_CONFIG_KEY{
        /**
         * Kanban keys; ORDER is the plural "orders", unlike the gantt key "order".
         */
        public static final String GROUP = "group";
        public static final String CARD = "card";
        public static final String ORDER = "orders";
        public static final String FILTER = "filter";
        public static final String CONDITION = "condition";
        public static final String CUSBUTTON = "comButton";
        public static final String STATISTICS = "statistics";
    }

    /**
     * 高级查询类型
     */
    public interface ADVANCED_MAP_TYPE{
        /**
         * FORM_VIEW and TABLE_VIEW equal the VIEW_TYPE values, but the other entries drop the
         * "View" suffix ("calendar" against "calendarView").
         */
        public static final String FORM_VIEW = "formView";
        public static final String TABLE_VIEW = "tableView";
        public static final String CALENDAR = "calendar";
        public static final String GANTT = "gantt";
        public static final String MINDMAP = "mindMap";
        public static final String KANBAN = "kanban";
        public static final String GRID = "grid";
    }

    public interface VIEW_TABLE_NAME_FIELD{
        /**
         * Name column of the kanban table that VIEW_TABLE.KANBAN gives.
         */
        public static final String KANBAN = "name";
    }

    public interface VIEW_TABLE{
        /**
         * Table that stores kanban views; VIEW_TABLE_NAME_FIELD.KANBAN is its name column.
         */
        public static final String KANBAN = "ebdf_kanban";
    }

    /**
     * 各个视图类型对应值
     */
    public interface VIEW_TYPE {
        /**
         * 表单视图
         */
        public static final String FORM_VIEW = "formView";
        /**
         * 表格视图
         */
        public static final String TABLE_VIEW = "tableView";
        /**
         * 日历视图
         */
        public static final String CALENDAR_VIEW = "calendarView";
        /**
         * 甘特图视图
         */
        public static final String GANTT_VIEW = "ganttView";
        /**
         * 看板视图
         */
        public static final String KANBAN_VIEW = "kanbanView";
        /**
         * 脑图视图
         */
        public static final String MINDMAP_VIEW = "mindMapView";
        /**
         * 明细表视图
         */
        public static final String GRID_VIEW = "gridView";

        /**
         * 占位视图
         */
        public static final String OCCUPY_VIEW = "occupyView";

        /**
         * 智表视图
         */
        public static final String NLIST_VIEW = "nListView";

        /**
         * 智表-浏览按钮弹窗
         */
        public static final String EBBROWSERLIST = "ebBrowserList";

    }
}
