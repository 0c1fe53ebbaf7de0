/*
 * Per-thread state of a field save, kept by SaveFieldThreadLocal: form, object, and the field ids
 * added or deleted.
 */
package com.zalmevel.ebuilder.form.sdk.threadlocal;

import lombok.Data;
import java.util.List;

@Data
public class SaveFieldEntity {
    private List<Long> currentDeletedFieldIds;

    private List<Long> currentDeletedDetailFieldIds;

    private Long objId;

    private List<Long> currentAddedFieldIds;

    private Boolean firstAddField = false;

    private Long formId;

    private List<Long> currentAddedDetailFieldIds;
}
