package com.zalmevel.ebuilder.form.base.utils;

/**
 * 模块类型
 */

public enum ModuleType {
	
	/**[list]<br>搜索模块*/ SEARCH("search"),
			/**[list]<br>甘特图*/ GANTT("gantt"),
			/**[list]<br>看板*/ KANBAN("kanban"),
			/**[list]<br>思维导图*/ MINDMAP("mindMap"),
			/**[list]<br>日历*/ CALENDAR("calendarResource"),
			/**[list]<br>保存数据权限*/ DATARIGHT("dataRight"),
			/**[list]<br>保存操作按钮权限*/ BUTTONRIGHT("buttonRight"),
			/**[list]<br>关联密级模块*/ ASSOCIATE("associate"),
			/**[list]<br>关联密级权限*/ ASSOCIATE_PERMISSION("associatePermission"),
			/**[list]<br>汇总统计*/ STATISTICS("statistics"),
			/**[list]<br>其 他 操 作*/ GROUP_CUSTOM("GroupCustom"),
			/**[list]<br>非单元管理员保存数据权限*/ USDATARIGHT("usDataRight"),
			/**[list]<br>非单元管理员保存操作按钮权限*/ USBUTTONRIGHT("usButtonRight"),
			/**[list]<br>非单元管理员保存关联密级权限*/ USASSOCIATERIGHT("usAssociateRight");
			
	/**
	 * The spelling "desciption" is part of the getter name, so callers depend on it as written.
	 */
	private final String desciption;

	/**
	 * Each value is the string form stored or sent for the module. For example, MINDMAP is
	 * "mindMap" and CALENDAR is "calendarResource", so a lookup by string must use these values,
	 * not the enum names.
	 */
	ModuleType(String desciption) {
		this.desciption = desciption;
	}

	public String getDesciption() {
		return desciption;
	}
}
