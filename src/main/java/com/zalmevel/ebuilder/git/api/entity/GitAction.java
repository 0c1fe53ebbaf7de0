package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

/** One file action of a GitLab commit (create / update / delete / move). */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class GitAction {

    /**
     * With NON_NULL, unset fields are left out of the JSON body entirely.
     */
    private String action;

    private String file_path;

    private String previous_path;

    private String content;

    private String encoding;
}
