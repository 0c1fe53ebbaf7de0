/*
 * Declares RPC reads on forms: field values answered for a query, and field definitions of an
 * object.
 */
package com.zalmevel.ebuilder.form.client.service.esb;

import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.FieldValue;
import com.zalmevel.ebuilder.form.common.entity.esb.EsbFormFieldValueQueryDto;
import java.util.List;
import java.util.Map;

public interface EsbDubboService {

    /**
     * Answers lists of field values grouped by a string key.
     */
    Map<String, List<FieldValue>> getFormFieldValues(EsbFormFieldValueQueryDto esbFormFieldValueQueryDto);

    List<Field> getFieldInfo(Long objId,String tenantKey);
}
