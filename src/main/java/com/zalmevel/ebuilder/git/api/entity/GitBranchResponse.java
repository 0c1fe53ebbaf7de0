/*
 * One branch as GitLab returns it, with its head commit nested as a GitCommitResponse.
 */
package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/** GitLab REST answer, read with Jackson (unknown keys ignored). */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitBranchResponse {

    private String name;

    private Boolean merged;

    /**
     * protected and default are Java keywords, so JsonProperty maps these JSON keys to other field
     * names.
     */
    @JsonProperty("protected")
    private Boolean protectedBranch;

    @JsonProperty("default")
    private Boolean defaultBranch;

    private String web_url;

    private GitCommitResponse commit;
}
