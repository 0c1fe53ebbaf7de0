/*
 * Serves the catalogue of supported database types and their versions under
 * /api/datasource/dbtype, and delegates both reads to ExternalDSService without any error
 * handling.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.dto.DbType;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDSService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/datasource/dbtype")
public class DbTypeController{
    @Autowired
    private ExternalDSService externalDSService;

    /**
     * 查询有哪些类型的数据库
     * eg: mysql,oracle,sqlserver
     */
    @GetMapping
    public WeaResult<List<DbType>> listDbTypes() {
        return WeaResult.success(externalDSService.listDbTypes());
    }

    /**
     * 查询每种数据库的版本有哪些
     * eg: mysql8,mysql5.7
     */
    @GetMapping(value = "version")
    public WeaResult<List<DbType>> listVersionByDbType() {
        // Takes no request parameters and always passes null to listTypeVersions; the service
        // decides what a null argument selects.
        return WeaResult.success(externalDSService.listTypeVersions(null));
    }

}
