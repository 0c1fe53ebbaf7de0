/*
 * One commit as GitLab returns it; the field names copy the JSON keys, so Jackson binds them
 * without renaming.
 */
package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/** GitLab REST answer, read with Jackson (unknown keys ignored). */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitCommitResponse {

    private String id;

    private String short_id;

    private String title;

    private String message;

    private String author_name;

    private String author_email;

    /**
     * Dates stay as the raw strings GitLab sends; nothing here parses them.
     */
    private String created_at;

    private String committed_date;

    private java.util.List<String> parent_ids;

    private String web_url;
}
