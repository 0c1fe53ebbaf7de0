/*
 * Request fields for a paged, name-searched listing filtered by menu type and app.
 */
package com.zalmevel.ebuilder.form.apprun.request;

import lombok.Data;

@Data
public class EbuilderAuthFlowMessageSetDto {
    private String searchName;

    private Integer pageNum;

    private Integer pageSize;

    private String menuType;

    private Long appId;
}
