package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/** GitLab REST answer, read with Jackson (unknown keys ignored). */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitRepositoryTreeResponse {

    private String id;

    private String name;

    /**
     * type is plain text; Jackson leaves it null when the key is absent.
     */
    private String type;

    private String path;

    private String mode;
}
