/*
 * MyBatis mapper for encrypted-export records: insert, select and update by primary key, plus a
 * lookup by tenant key, mould code and item code bound through @Param names.
 */
package com.zalmevel.ebuilder.form.datasecurity.share.dao;

import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptExport;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbEncryptExportDao {
    int insert(EbEncryptExport record);

    EbEncryptExport selectByPrimaryKey(Long id);

    int updateByPrimaryKeySelective(EbEncryptExport record);
    
	EbEncryptExport getBasicInfo(@Param(value = "tenantKey")String tenantKey, @Param(value = "mouldCode")String mouldCode, @Param(value = "itemCode")String itemCode);
}
