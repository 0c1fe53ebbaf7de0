// Stand-in for FormCopyEntity of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.formmanage.entity;

import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.FormType;
import lombok.Data;
import com.zalmevel.common.form.metadata.Form;
import java.util.Map;

@Data
public class FormCopyEntity {
    private Long sourceFormId;
    private String targetFormName;
    private Map<String,String> replaceIds;
    private Form targetForm;
    private Map<String,Object> customParam;
    private FormType targetFormType;
    private ModuleSource sourceModule;
    private ModuleSource targetModule;
}
