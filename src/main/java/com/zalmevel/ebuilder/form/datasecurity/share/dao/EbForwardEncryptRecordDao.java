/*
 * MyBatis mapper for forward-encryption records: single and batch insert, and a query by tenant
 * key, data id and forward mark that returns every matching record.
 */
package com.zalmevel.ebuilder.form.datasecurity.share.dao;

import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbForwardEncryptRecord;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbForwardEncryptRecordDao {
    int insert(EbForwardEncryptRecord record);

	void insertBatch(List<EbForwardEncryptRecord> list);

	List<EbForwardEncryptRecord> queryForwardEncryptions(@Param(value = "tenantKey")String tenantKey,@Param(value = "dataId") Long dataId,@Param(value = "forwardMark") String forwardMark);

}
