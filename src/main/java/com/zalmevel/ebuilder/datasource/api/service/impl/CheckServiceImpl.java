/*
 * Accepts a module name only when it appears in DataSourceConstant.WHITE_SERIVE_LIST; any other
 * name is rejected.
 */
package com.zalmevel.ebuilder.datasource.api.service.impl;

import com.zalmevel.ebuilder.datasource.api.consts.DataSourceConstant;
import com.zalmevel.ebuilder.datasource.api.service.CheckService;

import org.springframework.stereotype.Service;

@Service
public class CheckServiceImpl implements CheckService {


    @Override
    public boolean isValidModule(String module) {
        return DataSourceConstant.WHITE_SERIVE_LIST.contains(module);
    }
}
