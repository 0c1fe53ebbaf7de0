package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/** GitLab REST answer, read with Jackson (unknown keys ignored). */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitUserInfo {

    private String id;

    private String username;

    private String name;

    private String state;

    /**
     * Boxed, so a user answer without access_level leaves it null.
     */
    private Integer access_level;
}
