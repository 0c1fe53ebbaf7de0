// Stand-in for FormDataTemplateDetailDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.datasource;

import lombok.Data;

@Data
public class FormDataTemplateDetailDto {
    private Long templateId;
    private String detailsLevel;
    private String id;
    private String name;
    private String valueKey;
    private String styleConfig;
    private boolean archive;
    private Boolean delete;
    private Long parentId;
    private String originalId;
}
