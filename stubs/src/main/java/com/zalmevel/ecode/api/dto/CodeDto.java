// Stand-in for the ecode server's data type (not in this repository); members as the parts use them.
package com.zalmevel.ecode.api.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/** One code file of an ecode folder: content, compiled content and suffix (".js", ".css"). */
@Data
@NoArgsConstructor
public class CodeDto {
    private String content;
    private String compiledContent;
    private String suffix;
    private String name;
    private String state;
    private String moduleName;

    public CodeDto(String content, String compiledContent, String suffix) {
        this.content = content;
        this.compiledContent = compiledContent;
        this.suffix = suffix;
    }
    private String extension;
    private Long rootFolderId;
    private Long creator;
    private String tenantKey;
}
