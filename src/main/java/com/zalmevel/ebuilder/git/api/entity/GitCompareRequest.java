package com.zalmevel.ebuilder.git.api.entity;

import lombok.Getter;
import lombok.Setter;

/** GitLab REST request body; the connection fields of {@link GitBaseRequest} are not serialized. */
@Getter
@Setter
public class GitCompareRequest extends GitBaseRequest {

    /**
     * The two refs compared; both start null.
     */
    private String from;

    private String to;

    public GitCompareRequest(String gitBaseUri, String repId, String privateToken) {
        super(gitBaseUri, repId, privateToken);
    }
}
