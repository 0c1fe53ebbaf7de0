package com.zalmevel.ebuilder.form.common.entity.list.enums;

public enum PersonalizationTypeEnum {
	SET_TAB("listTab"),//分类;列排序
	SET_BUTTON("listButton"),//按钮
	SET_COLUMN("listColumn"),//列字段
	SET_PRE_COLUMN("listPreColumnList"),//预览列
	SET_SEARCH_COLUMN("searchColumn"),//查询条件字段
	SET_SORT("ListSort"),//排序
	SET_CONFIG("listConfig"),//列表基础设置
	SET_WRAP("listWrap")//分页,空数据提示语;分组
	;
	/**
	 * setName is the key matched by getSetByName; the values are case-sensitive, and SET_SORT
	 * alone starts with a capital letter.
	 */
	PersonalizationTypeEnum(String setName) {
		this.setName = setName;
	}

	private String setName;

	/**
	 * @return the setName
	 */
	public String getSetName() {
		return setName;
	}

	/**
	 * @param setName
	 *            the setName to set
	 */
	public void setSetName(String setName) {
		this.setName = setName;
	}

	/**
	 * 根据setName返回枚举类型,未匹配时返回null
	 * 
	 * @param setName
	 * @return 对应的枚举值
	 */
	public static PersonalizationTypeEnum getSetByName(String setName) {
		// setName must not be null, since equals is called on it; an unmatched name returns null.
		for (PersonalizationTypeEnum personalizationTypeEnum : PersonalizationTypeEnum
				.values()) {
			if (setName.equals(personalizationTypeEnum.getSetName())) {
				return personalizationTypeEnum;
			}
		}
		return null;
	}
}
