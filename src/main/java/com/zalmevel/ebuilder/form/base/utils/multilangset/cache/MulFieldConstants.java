package com.zalmevel.ebuilder.form.base.utils.multilangset.cache;

/**
 * @description: 多语言对应的字段常量
 */
public interface MulFieldConstants {

    /**
     * 应用名称
     */
    String EBDF_OBJ_NAME = "ebdf_obj.obj_name";
    /**
     * 应用显示名称
     */
    String EBDF_OBJ_SHOWNAME = "ebdf_obj.show_name";
    /**
     * 流程显示名称
     */
    String EBDF_OBJ_VF_SOURCE_NAME = "ebdf_obj.vform_source_name";
    /**
     * 应用菜单名称
     */
    String EBDF_OBJ_SHOW_PAGE_NAME = "ebdf_obj.show_page_name";
    /**
     * 字段显示名称
     */
    String EBDF_LIST_FIELD_SHOWNAME = "ebdf_list_field.showname";
    /**
     * 按钮名称
     */
    String EBDF_LIST_FIELD_ACTION_ACTIONNAME = "ebdf_list_field_action.action_name";
    /**
     * 按钮说明
     */
    String EBDF_LIST_FIELD_ACTION_INTERFACEDESC = "ebdf_list_field_action.interface_desc";
    /**
     *二次确认类型为confirm时，确认提示标题
     */
    String EBDF_BUTTON_ACTION_CONFIRM_TITLE="ebdf_button_action.confirm_title";
    /**
     *二次确认类型为confirm时，确认提示内容
     */
    String EBDF_BUTTON_ACTION_CONFIRM_CONTENT="ebdf_button_action.confirm_content";
    /**
     *二次确认，确认文本
     */
    String EBDF_BUTTON_ACTION_CONFIRM_TRUE="ebdf_button_action.confirm_true";
    /**
     *二次确认，取消文本
     */
    String EBDF_BUTTON_ACTION_CONFIRM_FALSE="ebdf_button_action.confirm_false";
    /**
     * 应用布局名称
     */
    String EBDF_PAGE_LAYOUT_NAME="ebdf_page_layout.layout_name";

    /**
     * 应用布局描述
     */
    String EBDF_PAGE_LAYOUT_DESCRIBE="ebdf_page_layout.layout_describe";

    /**
     * 微信分享标题  字段
     */
    String EBDF_EXTSHARE_WECHAT_TITLE = "ebdf_external_share.wechat_title";
    /**
     * 微信分享描述  字段
     */
    String EBDF_EXTSHARE_WECHAT_DESC = "ebdf_external_share.wechat_describe";

    /**
     * 版本名称
     */
    String FORM_LAYOUT_VERSION_NAME="form_layout_version.name";

    /**
     * 版本描述
     */
    String FORM_LAYOUT_VERSION_DESCRIBE="form_layout_version.describe";
    /**
     * 列表名称(普通表单/物料)
     */
    String EBDF_LIST_NAME="ebdf_list.name";
    /**
     * 列表描述(物料)
     */
    String EBDF_LIST_DESCRIBE="ebdf_list.view_describe";
}
