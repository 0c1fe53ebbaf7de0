package com.zalmevel.ebuilder.git.api.entity;

import lombok.Getter;
import lombok.Setter;

/** GitLab REST request body; the connection fields of {@link GitBaseRequest} are not serialized. */
@Getter
@Setter
public class GitCommitDiffRequest extends GitBaseRequest {

    /**
     * The commit to read; starts null until set.
     */
    private String sha;

    public GitCommitDiffRequest(String gitBaseUri, String repId, String privateToken) {
        super(gitBaseUri, repId, privateToken);
    }
}
