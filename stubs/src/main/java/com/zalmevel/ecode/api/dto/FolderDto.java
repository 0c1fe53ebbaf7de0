// Stand-in for the ecode server's data type (not in this repository); members as the parts use them.
package com.zalmevel.ecode.api.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/** An ecode folder with its code files. */
@Data
@NoArgsConstructor
public class FolderDto {
    private Long id;
    private String name;
    private String type;
    private String codeJson;
    private List<CodeDto> childCodes;
    private String tenantKey;
    private Long creator;
    private String releaseFlag;
    private String asyncPublishFlag;

    public FolderDto(Long id) {
        this.id = id;
    }

    public FolderDto(String name, String type, String codeJson) {
        this.name = name;
        this.type = type;
        this.codeJson = codeJson;
    }
    private AppBindDto appBindDto;
    private String codeJsonArr;
}
