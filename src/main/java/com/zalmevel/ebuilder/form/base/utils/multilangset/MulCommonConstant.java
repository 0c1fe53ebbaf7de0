/*
 * Holds the shared string and number constants for multilingual settings. Most strings are
 * "table.column" keys naming each text column that can hold translations, such as app names,
 * button labels, confirm texts, layout names, share texts and version names. Also kept here are
 * the module name "ebuilder_form", the language ids 7, 8 and 9 for simplified Chinese, English and
 * traditional Chinese, and two map keys for a name alias.
 */
package com.zalmevel.ebuilder.form.base.utils.multilangset;

/**
 * @description: 多语言设置通用常量
 */
public class MulCommonConstant {

    /**
     * The private constructor stops instantiation, since the class holds only static constants.
     */
    private MulCommonConstant() {
    }

    /**
     * 应用名称
     */
    public static final String EBDF_OBJ_NAME = "ebdf_obj.obj_name";
    /**
     * 应用显示名称
     */
    public static final String EBDF_OBJ_SHOWNAME = "ebdf_obj.show_name";
    /**
     * 流程显示名称
     */
    public static final String EBDF_OBJ_VF_SOURCE_NAME = "ebdf_obj.vform_source_name";
    /**
     * 应用菜单名称
     */
    public static final String EBDF_OBJ_SHOW_PAGE_NAME = "ebdf_obj.show_page_name";
    /**
     * 字段显示名称
     */
    public static final String EBDF_LIST_FIELD_SHOWNAME = "ebdf_list_field.showname";
    /**
     * 按钮名称
     */
    public static final String EBDF_LIST_FIELD_ACTION_ACTIONNAME = "ebdf_list_field_action.action_name";
    /**
     * 按钮说明
     */
    public static final String EBDF_LIST_FIELD_ACTION_INTERFACEDESC = "ebdf_list_field_action.interface_desc";
    /**
     *二次确认类型为confirm时，确认提示标题
     */
    public static final String EBDF_BUTTON_ACTION_CONFIRM_TITLE="ebdf_button_action.confirm_title";
    /**
     *二次确认类型为confirm时，确认提示内容
     */
    public static final String EBDF_BUTTON_ACTION_CONFIRM_CONTENT="ebdf_button_action.confirm_content";
    /**
     *二次确认，确认文本
     */
    public static final String EBDF_BUTTON_ACTION_CONFIRM_TRUE="ebdf_button_action.confirm_true";
    /**
     *二次确认，取消文本
     */
    public static final String EBDF_BUTTON_ACTION_CONFIRM_FALSE="ebdf_button_action.confirm_false";

    /**
     * 应用布局名称
     */
    public static final String EBDF_PAGE_LAYOUT_NAME="ebdf_page_layout.layout_name";

    /**
     * 应用布局描述
     */
    public static final String EBDF_PAGE_LAYOUT_DESCRIBE="ebdf_page_layout.layout_describe";

    /**
     * 微信分享标题  字段
     */
    public static final String EBDF_EXTSHARE_WECHAT_TITLE = "ebdf_external_share.wechat_title";
    /**
     * 微信分享描述  字段
     */
    public static final String EBDF_EXTSHARE_WECHAT_DESC = "ebdf_external_share.wechat_describe";
    /**
     * 字段说明 字段
     */
    public static final String EBDF_LIST_FIELD_REMARK =  "ebdf_list_field.remark";

    /**
     * 版本名称
     */
    public static final String FORM_LAYOUT_VERSION_NAME="form_layout_version.name";

    /**
     * 版本描述
     */
    public static final String FORM_LAYOUT_VERSION_DESCRIBE="form_layout_version.describe";

    /**
     * 多语言模块
     */
    public static final String EBFORMMODULE ="ebuilder_form";
    /**
     * 中文简体 ZH_CN
     */
    public static final int ZH_CN=7;
    /**
     * 英语 EN_US
     */
    public static final int EN_US=8;
    /**
     * 中文繁体 ZH_TW
     */
    public static final int ZH_TW=9;

    /**
     * Map key for a name alias value. It is paired with NAMELABELID, which holds that alias's
     * label id.
     */
    public static final String NAMELABEL = "nameAlias";

    /**
     * Map key for the label id that goes with the NAMELABEL alias.
     */
    public static final String NAMELABELID = "nameAliasLabelId";


}
