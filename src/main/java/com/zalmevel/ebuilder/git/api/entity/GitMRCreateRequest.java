package com.zalmevel.ebuilder.git.api.entity;

import lombok.Getter;
import lombok.Setter;

/** GitLab REST request body; the connection fields of {@link GitBaseRequest} are not serialized. */
@Getter
@Setter
public class GitMRCreateRequest extends GitBaseRequest {

    /**
     * Snake-case names are the body keys; renaming a field renames its key.
     */
    private String source_branch;

    private String target_branch;

    private String title;

    public GitMRCreateRequest(String gitBaseUri, String repId, String privateToken) {
        super(gitBaseUri, repId, privateToken);
    }
}
