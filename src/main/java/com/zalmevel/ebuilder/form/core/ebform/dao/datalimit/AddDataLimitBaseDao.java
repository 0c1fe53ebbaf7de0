/*
 * Adds one counting query to the inherited CRUD for AddDataLimitPO.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalimit;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po.AddDataLimitPO;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface AddDataLimitBaseDao extends BaseMapper<AddDataLimitPO> {

    /**
     * tenantKey and appIds bind by name. The Long result is boxed, so check it for null before
     * unboxing.
     */
    Long countCurrentYearData(@Param("tenantKey") String tenantKey, @Param("appIds") List<String> appIds);
}
