/*
 * MyBatis mapper for encrypted-share records and related share entries. It pairs id-based insert,
 * select and update with a lookup by tenant key, mould code and item code, a yes/no query over
 * entity, entry type, sId and module, and inserts for ShareEntry and ShareData objects.
 */
package com.zalmevel.ebuilder.form.datasecurity.share.dao;

import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptShare;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.teams.crm.share.EntryType;
import com.zalmevel.teams.crm.share.ShareEntry;
import com.zalmevel.teams.domain.EntityType;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbEncryptShareDao {
    int insert(EbEncryptShare record);

    EbEncryptShare selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(EbEncryptShare record);
    
	EbEncryptShare getBasicInfo(@Param(value = "tenantKey")String tenantKey, @Param(value = "mouldCode")String mouldCode, @Param(value = "itemCode")String itemCode);

	/**
	 * The boolean return means the mapped statement's single result is read as a yes or no for
	 * this combination of arguments.
	 */
	boolean queryImIds(@Param(value = "entityId")Long entityId, @Param(value = "entryType")EntryType entryType, 
			@Param(value = "sId")Long sId, @Param(value = "module")EntityType module, @Param(value = "tenantKey")String tenantKey);
	
	void insertShareEntry(@Param(value = "entity")ShareEntry entity);
	
	int insertShareData(ShareData shareData);




}
