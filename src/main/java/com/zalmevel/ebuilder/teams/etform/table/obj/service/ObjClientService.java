/*
 * Two lookups keyed by an object type: a paged keyword search returning SimpleObj beans, and a
 * form id from a table id.
 */
package com.zalmevel.ebuilder.teams.etform.table.obj.service;

import com.zalmevel.ebuilder.teams.etform.table.obj.bean.SimpleObj;

import java.util.List;

//关联 接口
public interface ObjClientService {
	List<SimpleObj> getSimpleObjs(String objType, Long ownerId, String keyword, Integer pageIndex, Integer pageSize);
	Long getFormId(String objType, Long tableId);
}
