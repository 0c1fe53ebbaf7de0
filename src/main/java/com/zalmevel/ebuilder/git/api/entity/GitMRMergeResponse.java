/*
 * A merge request after GitLab merged it; merge_commit_sha names the commit the merge made.
 */
package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

/** GitLab REST answer, read with Jackson (unknown keys ignored). */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitMRMergeResponse {

    private Integer id;

    /**
     * iid counts within the project, id across GitLab.
     */
    private Integer iid;

    private String title;

    private String state;

    private String source_branch;

    private String target_branch;

    private String merge_commit_sha;

    private String web_url;
}
