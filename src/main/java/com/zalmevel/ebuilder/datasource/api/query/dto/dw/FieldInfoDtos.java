/*
 * Lombok @Data batch of FieldInfoDto entries sharing one app, source kind and group, as
 * fieldMapConvert takes them.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.util.List;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import lombok.Data;

@Data
public class FieldInfoDtos {
    private String appId;

    private List<FieldInfoDto> fieldInfoDtoList;

    private SourceType sourceType;

    private String groupId;
}
