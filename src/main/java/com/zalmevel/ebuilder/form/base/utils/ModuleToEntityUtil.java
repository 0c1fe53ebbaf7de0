/*
 * Copies the settings of one list statistics row from a ListStatisticsInfoEntityMul onto a
 * ListStatisticsInfoEntity through a single static method that calls one setter per value.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntityMul;
import com.zalmevel.ebuilder.form.common.utils.Util;

import org.springframework.stereotype.Component;

@Component
public  class ModuleToEntityUtil {
	
	/**
	 * Both arguments must be non-null, since getters and setters are called on them straight away.
	 * The target is changed in place and nothing is returned, so any values it held for the copied
	 * properties are overwritten.
	 */
	public  static  void copyProperties(ListStatisticsInfoEntityMul listStatisticsInfoEntityMul,ListStatisticsInfoEntity listStatisticsInfoEntity) {
		// The id is copied as well, so the target ends up with the source row's id rather than
		// keeping its own.
		listStatisticsInfoEntity.setId(listStatisticsInfoEntityMul.getId());
		listStatisticsInfoEntity.setListId(listStatisticsInfoEntityMul.getListId());
		listStatisticsInfoEntity.setStatisticsEnable(listStatisticsInfoEntityMul.getStatisticsEnable());
		listStatisticsInfoEntity.setFormType(listStatisticsInfoEntityMul.getFormType());
		listStatisticsInfoEntity.setStatisticsType(listStatisticsInfoEntityMul.getStatisticsType());
		listStatisticsInfoEntity.setFieldId(listStatisticsInfoEntityMul.getFieldId());
		listStatisticsInfoEntity.setRootdata(listStatisticsInfoEntityMul.getRootdata());
		listStatisticsInfoEntity.setShowOrder(listStatisticsInfoEntityMul.getShowOrder());
		listStatisticsInfoEntity.setDecimalPlaces(listStatisticsInfoEntityMul.getDecimalPlaces());
		listStatisticsInfoEntity.setConditionId(listStatisticsInfoEntityMul.getConditionId());
		listStatisticsInfoEntity.setIcon(listStatisticsInfoEntityMul.getIcon());
		listStatisticsInfoEntity.setSubFormId(listStatisticsInfoEntityMul.getSubFormId());
		// The source exposes this flag through isEncryptField, a boolean-style getter, rather than
		// a get-prefixed one.
		listStatisticsInfoEntity.setEncryptField(listStatisticsInfoEntityMul.isEncryptField());
		listStatisticsInfoEntity.setIsRichText(listStatisticsInfoEntityMul.getIsRichText());
		listStatisticsInfoEntity.setShowFormat(listStatisticsInfoEntityMul.getShowFormat());
		listStatisticsInfoEntity.setStatisticsName(Util.isEmpty(listStatisticsInfoEntity.getStatisticsName())?"":listStatisticsInfoEntity.getStatisticsName());
		listStatisticsInfoEntity.setShowUnit(Util.isEmpty(listStatisticsInfoEntity.getShowUnit())?"":listStatisticsInfoEntity.getShowUnit());
		listStatisticsInfoEntity.setJoinField(listStatisticsInfoEntityMul.getJoinField());
	}
}
