/*
 * MyBatis mapper for encrypted-export detail rows, scoped by tenant key in its custom queries.
 * Beside insert, select and update by id, it offers a lookup keyed by app, object and list ids, a
 * paged listing filtered by name that returns the EbEncryptExportDetailInfo view type, and bulk
 * deletion of a list of ids.
 */
package com.zalmevel.ebuilder.form.datasecurity.share.dao;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptExportDetail;
import com.zalmevel.ebuilder.form.datasecurity.share.entity.EbEncryptExportDetailInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbEncryptExportDetailDao {
    int insert(EbEncryptExportDetail record);

    EbEncryptExportDetail selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(EbEncryptExportDetail record);

	EbEncryptExportDetail getExportDetail(@Param(value = "tenantKey")String tenantKey, @Param(value = "appId")Long appId, @Param(value = "objId")Long objId, @Param(value = "listId")Long listId);

	List<EbEncryptExportDetailInfo> getExportDetailList(@Param(value = "page")Page page, @Param(value = "tenantKey")String tenantKey, @Param(value = "name")String name);

	void deleteExportList(@Param(value = "tenantKey")String tenantKey, @Param(value = "idList")List<Long> idList);



}
