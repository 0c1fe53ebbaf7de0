package com.zalmevel.ebuilder.git.api.entity;

import lombok.Getter;
import lombok.Setter;

/** GitLab REST request body; the connection fields of {@link GitBaseRequest} are not serialized. */
@Getter
@Setter
public class GitBranchRequest extends GitBaseRequest {

    private String branch;

    private String ref;

    private String search;

    private String regex;

    /**
     * Connection settings go to the base class; the body fields start null.
     */
    public GitBranchRequest(String gitBaseUri, String repId, String privateToken) {
        super(gitBaseUri, repId, privateToken);
    }
}
