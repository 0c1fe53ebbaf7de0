package com.zalmevel.ebuilder.git.api.entity;

import lombok.Getter;
import lombok.Setter;

/** GitLab REST request body; the connection fields of {@link GitBaseRequest} are not serialized. */
@Getter
@Setter
public class GitCommitRequest extends GitBaseRequest {

    private String id;

    private String branch;

    /**
     * Snake-case field names become the JSON keys, so renaming a field renames its key.
     */
    private String commit_message;

    private java.util.List<GitAction> actions;

    public GitCommitRequest(String gitBaseUri, String repId, String privateToken) {
        super(gitBaseUri, repId, privateToken);
    }
}
