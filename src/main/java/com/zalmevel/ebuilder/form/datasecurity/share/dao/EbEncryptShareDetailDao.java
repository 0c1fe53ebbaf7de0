/*
 * MyBatis mapper for encrypted-share detail rows. It offers insert, select and update by id, a
 * lookup by tenant, app id and object id, a paged listing filtered by name that returns
 * EbEncryptShareDetailInfo, bulk deletion by id list, and a share-type update.
 */
package com.zalmevel.ebuilder.form.datasecurity.share.dao;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptShareDetail;
import com.zalmevel.ebuilder.form.datasecurity.share.entity.EbEncryptShareDetailInfo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbEncryptShareDetailDao {
    int insert(EbEncryptShareDetail record);

    EbEncryptShareDetail selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(EbEncryptShareDetail record);

	EbEncryptShareDetail getShareDetail(@Param(value = "tenantKey")String tenantKey, @Param(value = "appId")Long appId, @Param(value = "objId")Long objId);

	List<EbEncryptShareDetailInfo> getShareDetailList(@Param(value = "page")Page page, @Param(value = "tenantKey")String tenantKey, @Param(value = "name")String name);

	void deleteShareList(@Param(value = "tenantKey")String tenantKey, @Param(value = "idList")List<Long> idList);
	
	/**
	 * Takes a tenant key, an id and a share type string instead of a whole record, so the mapped
	 * statement receives only these three values.
	 */
	void saveEncryptShareDetail(@Param(value = "tenantKey")String tenantKey, @Param(value = "id")Long id, @Param(value = "shareType")String shareType);
	



}
