/*
 * Provides MyBatis-Plus CRUD for the step bar sort table.
 */
package com.zalmevel.ebuilder.coms.dev.stepbar.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.coms.dev.stepbar.entity.EbddStepbarSort;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 步骤条移动配置表 dao
 */
@Mapper
public interface StepBarSortDao extends BaseMapper<EbddStepbarSort> {
    /**
     * Inserts all given rows, bound as "stepBars" in the mapper statement.
     */
    void batchInsert(@Param("stepBars") List<EbddStepbarSort> ebddStepbarSorts);
}
