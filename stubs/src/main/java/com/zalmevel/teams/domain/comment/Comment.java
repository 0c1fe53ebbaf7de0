// Stand-in for the platform's teams comment server: a comment on a business object.
package com.zalmevel.teams.domain.comment;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import com.zalmevel.eteams.file.client.file.FileObj;

@Data
public class Comment implements Serializable {

    private Long id;
    private String module;
    private Long targetId;
    private String content;
    private Long creator;
    private String tenantKey;
    private List<FileObj> attachments;
}
