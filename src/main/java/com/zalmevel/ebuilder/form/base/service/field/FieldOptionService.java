/*
 * Declares option lookups: one list for an object and tenant, and a batch form keyed by string.
 */
package com.zalmevel.ebuilder.form.base.service.field;

import com.zalmevel.ebuilder.form.client.entity.field.FieldQueryDto;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleOption;

import java.util.List;
import java.util.Map;

public interface FieldOptionService {

    List<SimpleOption>  getOptions(Long objId , String tenantKey);

    /**
     * All inputs for the batch come in one query object instead of separate arguments.
     */
    Map<String, List<SimpleOption>> getOptionsBatch(FieldQueryDto dto);
}
