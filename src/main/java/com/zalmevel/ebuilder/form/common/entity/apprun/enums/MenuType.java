/*
 * Maps each settings menu name to the page ID of its designer page, which callers read through
 * getPageId.
 */
package com.zalmevel.ebuilder.form.common.entity.apprun.enums;

/**
 * 表单设计器页面类型
 **/
    public enum MenuType {

        /**
         * Page IDs are not unique: form and field share FORM_SETTING, and button and impexp share
         * BUTTON_SETTING. A page ID therefore cannot be mapped back to a single constant.
         */
        none("NONE_SETTING")
        ,form("FORM_SETTING")	//表单设置
        ,field("FORM_SETTING")	//字段设置
        ,file("FILE_SETTING")	//附件设置
        ,auth("PERMISSION_SETTING")	//权限设置
        ,code("CODE_SETTING")		//状态码设置
        ,flow("FLOW_SETTING")		//流程设置
        ,association("ASSOCIATE_SETTING")	//关联设置
        ,button("BUTTON_SETTING")	//新建按钮管理
        ,message("MESSAGE_SETTING")	//消息通知配置
        ,impexp("BUTTON_SETTING")	//导入导出设置
        ,likebutton("LIKE_SETTING")	//点赞管理设置
        ,followbutton("FOLLOW_SETTING")	//关注管理设置
        ,print("PRINT_SETTING")	//打印管理设置
        ,view("VIEW_SETTING") //查看权限设置
        ,distribute("DISTRIBUTE_SETTING"); //分发设置

        private String pageId;

        private MenuType(){}

        private MenuType(String pageId){
            this.pageId = pageId;
        }

        public String getPageId() {
            return pageId;
        }

        /**
         * Enum constants are singletons, so calling this changes the page ID for every caller in
         * the JVM.
         */
        public void setPageId(String pageId) {
            this.pageId = pageId;
        }
    }
