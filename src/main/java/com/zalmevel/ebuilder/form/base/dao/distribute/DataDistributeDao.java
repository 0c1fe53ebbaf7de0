/*
 * Declares MyBatis persistence for DataDistribute records: insert, update and lookup by id,
 * counts, paged and unpaged data listings, and the button actions and distribute records tied to
 * an object or data id. No method carries SQL annotations, so each one runs the mapped statement
 * of the same name.
 */
package com.zalmevel.ebuilder.form.base.dao.distribute;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.DataDistribute;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataDistributeDao {

    void add(DataDistribute distribute);

    void updateById(DataDistribute distribute);

    DataDistribute getById(Long id);

    List<Long> getVisitorCreateDataIds(List<Long> dataIds, String operator);

    Integer getCountByDistributeId(Long distributeId, String type);

    Integer getCountByParam(DataDistribute dataDistribute);

    List<Map<String, Object>> getDatas(Page page, @Param("dataDistribute") DataDistribute dataDistribute);

    List<Map<String, Object>> getPhysicalDatas(Page page, @Param("dataDistribute") DataDistribute dataDistribute);

    /**
     * MyBatis identifies statements by method name, so this overload and the paged getDatas share
     * one statement; the same holds for getPhysicalDatas.
     */
    List<Map<String, Object>> getDatas(@Param("dataDistribute") DataDistribute dataDistribute);

    List<Map<String, Object>> getPhysicalDatas(@Param("dataDistribute") DataDistribute dataDistribute);

    Integer getCount(@Param("dataDistribute") DataDistribute dataDistribute);

    List<ButtonAction> getButtonActionByObjId(Long objId, String objType, String objSubType);

    List<DataDistribute> getDistributeByDataId(Long dataId);
}
