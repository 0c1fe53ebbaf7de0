package com.zalmevel.ebuilder.form.base.service.plugin.condition;

import com.zalmevel.ebuilder.form.base.entity.plugin.condition.EbConditionModule;

/**
 * @Description: 条件sql构建服务
 */
public interface EbConditionBuildService {

	/**
	 * @Description: 获取值sql
	 */
	String getConditionValueSql(EbConditionModule conditionModule);

	/**
	 * @Description: 获取多值条件sql
	 */
	String getMultiFieldCondition(EbConditionModule conditionModule);

    /**
     * @Description: 获取文本条件sql
     */
    String getTextFieldCondition(EbConditionModule conditionModule);
	/**
	 * @Description: 获取日期条件sql
	 */
	String getDataFieldCondition(EbConditionModule conditionModule);

	/**
	 * @Description: 获取时间条件sql
	 */
	String getTimeFieldCondition(EbConditionModule conditionModule);

	/**
	 * @Description: 获取系统条件sql
	 */
	String getSystemFieldCondtition(EbConditionModule conditionModule);
    
}
