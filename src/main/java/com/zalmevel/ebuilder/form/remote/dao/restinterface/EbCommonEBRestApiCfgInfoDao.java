/*
 * MyBatis mapper returning all field configuration rows for one REST interface configuration id
 * within a tenant.
 */
package com.zalmevel.ebuilder.form.remote.dao.restinterface;

import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiFieldCfgDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonEBRestApiCfgInfoDao{

    List<EbCommonEBRestApiFieldCfgDto> queryAllByCfgid(@Param("cfgId") Long cfgId, @Param("tenantKey") String tenantKey);

}
