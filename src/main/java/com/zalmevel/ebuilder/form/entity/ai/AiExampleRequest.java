/*
 * Adds example-request options to ChatMessageRequest, with Lombok generating the accessors.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AiExampleRequest extends ChatMessageRequest {

    private boolean disableCache;
    /**
     * Defaults to 2 unless set.
     */
    private int count = 2;
    private Boolean setCache;
    private String exampleAbility;

    /**
     * Treats a null setCache as false.
     */
    public boolean isSetCache() {
        return setCache != null && setCache;
    }
}
