/*
 * Holds the three connection values that every request type shares: the base URI, the repository
 * id and the access token. All three carry @JsonIgnore, so when a subclass is serialized with
 * Jackson only the subclass fields reach the JSON.
 */
package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class GitBaseRequest {

    /**
     * 仓库id
     */
    @JsonIgnore
    private String repId;

    /**
     * 访问令牌
     */
    @JsonIgnore
    private String privateToken;

    /**
     * 基础路径
     */
    @JsonIgnore
    private String gitBaseUri;

    /**
     * The arguments go base URI, id, token, which is not the order the fields are declared in, so
     * callers and subclasses must pass them in this order.
     */
    public GitBaseRequest(String gitBaseUri, String repId, String privateToken) {
        this.gitBaseUri = gitBaseUri;
        this.repId = repId;
        this.privateToken = privateToken;
    }

    public String getGitBaseUri() {
        return gitBaseUri;
    }

    public void setGitBaseUri(String gitBaseUri) {
        this.gitBaseUri = gitBaseUri;
    }

    public String getRepId() {
        return repId;
    }

    public void setRepId(String repId) {
        this.repId = repId;
    }

    public String getPrivateToken() {
        return privateToken;
    }

    public void setPrivateToken(String privateToken) {
        this.privateToken = privateToken;
    }
}
