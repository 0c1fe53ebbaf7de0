package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Map;

@Data
public class EbuilderGenerateMarkBaseInfo {
    // AUTOFILLED
    private SimpleEmployee simpleEmployee;

    private Map<String, Object> markFieldContextIdMap;

    private Map<String, String> idToCustomRelateobjvalue;

    private Long formDataId;

    private Long targetId;

    private String creator;

    private Integer fileSequenceId;

    private Long objId;

    private Boolean contentChange;

    private Boolean generateOrRelaceMark;

    private Long formId;

    private Long markFieldId;

    private Boolean codeEmptyUpdate;

    private Boolean trueContentChange;
}
