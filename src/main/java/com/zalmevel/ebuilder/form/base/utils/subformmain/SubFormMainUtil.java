/*
 * Finds which sub-form (detail table) a list's displayed fields belong to, and from that the
 * physical table name. The listId methods load the list's detail fields through SubFormMainDao and
 * hand them to the field-list methods. getDetailTableNameByListFeilds first calls
 * getSubformIdByListFeilds, then looks the name up through PhysicalTableObjDao. Every path throws
 * AppException unless the fields carry exactly one distinct sub-form id.
 */
package com.zalmevel.ebuilder.form.base.utils.subformmain;

import com.zalmevel.ebuilder.form.base.dao.obj.PhysicalTableObjDao;
import com.zalmevel.ebuilder.form.base.dao.subformmain.SubFormMainDao;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SubFormMainUtil {
	@Autowired
	private SubFormMainDao subFormMainDao;
	
	@Autowired
	private PhysicalTableObjDao physicalTableObjDao;
	
	/**
	 * 通过listId获取对应的明细表tableName
	 * @param listId
	 * @param tenantKey
	 * @return
	 */
	public String getDetailTableNameByListId(Long listId, String tenantKey) {
		List<ListField> detailFieldList = subFormMainDao.getListDetailFields(listId, tenantKey);
		return getDetailTableNameByListFeilds(detailFieldList, tenantKey);
	}
	
	/**
	 * 通过listId获取对应的明细表id
	 * @param listId
	 * @param tenantKey
	 * @return
	 */
	public String getSubformIdByListId(Long listId, String tenantKey) {
		List<ListField> detailFieldList = subFormMainDao.getListDetailFields(listId, tenantKey);
		return getSubformIdByListFeilds(detailFieldList, tenantKey);
	}
	
	
	/**
	 * 通过listField获取对应的明细表id
	 * @param fieldList
	 * @param tenantKey
	 * @return
	 */
	public String getSubformIdByListFeilds(List<ListField> fieldList, String tenantKey) {
		//获取明细字段所属的明细表id
		Set<Long> detailFieldIdSet = new HashSet<Long>();
		// fieldList must not be null, or the loop throws NullPointerException.
		for(ListField listField : fieldList) {
			// Fields without a sub-form id are skipped, and the set keeps each id once, so ten
			// fields of sub-form 7 count as one id.
			if(Util.isNotEmpty(listField.getSubFormId())) {
				detailFieldIdSet.add(listField.getSubFormId());
			}
		}

		// No id means no displayed field is a detail field; two or more ids, such as 7 and 9, mean
		// fields from several detail tables; both cases are rejected.
		if(detailFieldIdSet.size() == 0) {
			throw new AppException("此查询开启了按明细显示功能，但显示字段未匹配到明细字段。");
		}else if(detailFieldIdSet.size() > 1) {
			throw new AppException("此查询开启了按明细显示功能，但显示字段匹配到了多个明细表的字段。");
		}
		// The set now holds exactly one element, so index 0 is that id, returned as a string.
		String subFormId = Util.null2String(detailFieldIdSet.toArray()[0]);
    	return subFormId;
	}
	
	
	
	/**
	 * 通过listField获取对应的明细表tableName
	 * @param fieldList
	 * @param tenantKey
	 * @return
	 */
	public String getDetailTableNameByListFeilds(List<ListField> fieldList, String tenantKey) {
		//获取明细表id
		String subFormId = getSubformIdByListFeilds(fieldList, tenantKey);
    	
    	//根据明细表id拿到明细表的tableName
		String detailTableName = physicalTableObjDao.getPhysicalTableNameByFormId(Util.getLongValue(subFormId), tenantKey);
		return Util.null2String(detailTableName);
	}
}
