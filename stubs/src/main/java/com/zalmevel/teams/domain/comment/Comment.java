// Stand-in for the platform's teams comment server: a comment on a business object.
package com.zalmevel.teams.domain.comment;

import lombok.Data;

import java.io.Serializable;

@Data
public class Comment implements Serializable {

    private Long id;
    private String module;
    private Long targetId;
    private String content;
    private Long creator;
    private String tenantKey;
}
