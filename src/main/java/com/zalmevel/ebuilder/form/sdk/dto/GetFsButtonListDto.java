/*
 * Button list query: object id, search text, paging, a third-party switch, source and target ids.
 */
package com.zalmevel.ebuilder.form.sdk.dto;

import lombok.Data;

@Data
public class GetFsButtonListDto {
    private Long objId;

    private String searchVal;

    private Integer current;

    private Integer pageSize;

    private Boolean noThirdParty;

    private Long sourceId;

    private Long targetId;
}
