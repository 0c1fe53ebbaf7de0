/*
 * Lombok data holder for the inputs carried through one mark generation for a form data row; it
 * extends the common base entity and so also carries that entity's fields.
 */
package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;
import com.zalmevel.workflow.common.entity.formdef.WfFieldValueEntity;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;

@Data
public class EbuilderGenerateMarkBaseInfo extends EBBaseEntity {
    private SimpleEmployee simpleEmployee;

    private Map<String, WfFieldValueEntity> markFieldContextIdMap;

    private Map<String, String> idToCustomRelateobjvalue;

    private Long formDataId;

    private Long targetId;

    private Integer fileSequenceId;

    private Long objId;

    /**
     * These flags are boxed Booleans, so an unset flag is null, not false.
     */
    private Boolean contentChange;

    private Boolean generateOrRelaceMark;

    private Long formId;

    private Long markFieldId;

    private Boolean codeEmptyUpdate;

    private Boolean trueContentChange;
}
