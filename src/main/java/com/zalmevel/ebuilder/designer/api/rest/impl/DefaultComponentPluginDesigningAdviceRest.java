/*
 * Both advice hooks return null rather than an empty list, so callers iterating the returned
 * ConfigDto list must guard against null on save and on query.
 */
package com.zalmevel.ebuilder.designer.api.rest.impl;

import com.zalmevel.ebuilder.designer.api.rest.ComponentPluginDesigningAdviceRest;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigAdviceDto;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigDto;

import java.util.List;

public class DefaultComponentPluginDesigningAdviceRest implements ComponentPluginDesigningAdviceRest {

    @Override
    public List<ConfigDto> onSave(ConfigAdviceDto configAdviceDto) {
        return null;
    }

    @Override
    public List<ConfigDto> onQuery(ConfigAdviceDto configAdviceDto) {
        return null;
    }
}
