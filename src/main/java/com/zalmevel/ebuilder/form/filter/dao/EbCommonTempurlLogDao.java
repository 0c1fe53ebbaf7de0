package com.zalmevel.ebuilder.form.filter.dao;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Log of the requests that the /bs permission check refused (table ebdf_tempurl_log).
 */
@Mapper
public interface EbCommonTempurlLogDao {

    int writeLog(@Param("id") Long id, @Param("url") String url, @Param("seat") String seat,
                 @Param("requestIp") String requestIp, @Param("requestClient") String requestClient,
                 @Param("apid") String apid, @Param("creator") Long creator, @Param("traceId") String traceId,
                 @Param("erroInfo") String erroInfo);
}
