/*
 * A GitLab project: name, path, namespaced path, default branch, and clone and web URLs.
 */
package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/** GitLab REST answer, read with Jackson (unknown keys ignored). */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitProjectResponse {

    /**
     * A String, so a numeric JSON id arrives as text.
     */
    private String id;

    private String name;

    private String path;

    private String path_with_namespace;

    private String default_branch;

    private String http_url_to_repo;

    private String web_url;
}
