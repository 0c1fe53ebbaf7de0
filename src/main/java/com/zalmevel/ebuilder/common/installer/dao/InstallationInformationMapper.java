/*
 * Reads installation records: ids for an app, optionally narrowed to a tenant key, and then tenant
 * keys or full details for a list of those ids, with each row returned as an untyped map.
 */
package com.zalmevel.ebuilder.common.installer.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface InstallationInformationMapper {

    List<String> getListIds(@Param("appid") Long appid);

    List<Map> getInstallationTenanKey(@Param("ids") List<String> ids);

    List<String> getListIdsByTK(@Param("appid") Long appid, @Param("tenantKey") String tenantKey);

    List<Map> getInstallationInformation(@Param("ids") List<String> ids);
}
