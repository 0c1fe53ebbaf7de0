/*
 * Request holding the update conditions and two flags for one object's import; equality also
 * compares the inherited request fields.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.entity.base.BaseRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class UpdateImportConditionsDto extends BaseRequest {

    /**
     * Written to JSON as a string so long ids stay exact.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private List<String> updateConditions;
    private boolean autoAdd;
    private boolean remember;

}
