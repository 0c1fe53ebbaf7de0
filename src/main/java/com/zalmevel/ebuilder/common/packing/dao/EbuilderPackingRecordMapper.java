/*
 * MyBatis mapper storing packing record details one per call or as a whole list per call; the
 * batch statement sees that list under the name list.
 */
package com.zalmevel.ebuilder.common.packing.dao;

import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingRecordDetail;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Mapper
@Repository
public interface EbuilderPackingRecordMapper {
    void savePackingDetail(EbuilderPackingRecordDetail itemRecord);

    /**
     * 批量插入推送数据
     *
     * @param list
     */
    void batchSavePackingDetail(@Param("list") List<EbuilderPackingRecordDetail> list);
}
