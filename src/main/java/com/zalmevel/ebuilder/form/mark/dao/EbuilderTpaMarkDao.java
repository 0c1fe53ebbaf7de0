package com.zalmevel.ebuilder.form.mark.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderTpaMarkSetConfig;
import com.zalmevel.ebuilder.form.mark.vo.EbuilderCusMarkOpen;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Third-party app settings of mark sets (ebdf_markset_tpa_config).
 */
@Mapper
public interface EbuilderTpaMarkDao extends BaseMapper<EbuilderTpaMarkSetConfig> {

    /**
     * The mark sets of the target with whether each is opened to third-party apps.
     */
    List<EbuilderCusMarkOpen> getCusMarkOpenList(@Param("targetId") Long targetId, @Param("tenantKey") String tenantKey);

    int updateWfpMarkDefUse(@Param("targetId") Long targetId, @Param("use") Integer use, @Param("tenantKey") String tenantKey);
}
