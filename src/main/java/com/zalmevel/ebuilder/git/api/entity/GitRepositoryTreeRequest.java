package com.zalmevel.ebuilder.git.api.entity;

import lombok.Getter;
import lombok.Setter;

/** Query of one page of a GitLab repository tree: branch (ref), sub path, page and page size. */
@Getter
@Setter
public class GitRepositoryTreeRequest extends GitBaseRequest {

    private String branch;

    private String subPath;

    /**
     * Pages start at 1; these defaults apply only to the three-argument constructor.
     */
    private int page = 1;

    private int perPage = 100;

    public GitRepositoryTreeRequest(String gitBaseUri, String repId, String privateToken) {
        super(gitBaseUri, repId, privateToken);
    }

    public GitRepositoryTreeRequest(String gitBaseUri, String repId, String privateToken, String branch,
                                    String subPath, int page, int perPage) {
        super(gitBaseUri, repId, privateToken);
        this.branch = branch;
        this.subPath = subPath;
        // The full constructor takes page and perPage as given, with no range check.
        this.page = page;
        this.perPage = perPage;
    }
}
