/*
 * Describes a repository archive download by adding a commit sha, a sub path, an archive format
 * and a local save path to the shared connection values. Unlike the inherited fields, these four
 * have no @JsonIgnore, so Jackson would write them if the object is serialized.
 */
package com.zalmevel.ebuilder.git.api.entity;

public class GitDownloadRepositoryRequest extends GitBaseRequest {

    private String sha;

    private String gitSubPath;

    private String format;

    // 保存文件路径
    private String downloadPath;

    /**
     * All seven values are set in one call. The first three go up to GitBaseRequest in its order,
     * and the four download values are stored as given, with no check for null or empty.
     */
    public GitDownloadRepositoryRequest(String gitBaseUri, String repId, String privateToken, String sha,
                                        String gitSubPath, String format, String downloadPath) {
        super(gitBaseUri, repId, privateToken);
        this.sha = sha;
        this.gitSubPath = gitSubPath;
        this.format = format;
        this.downloadPath = downloadPath;
    }

    public String getSha() {
        return sha;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public String getGitSubPath() {
        return gitSubPath;
    }

    public void setGitSubPath(String gitSubPath) {
        this.gitSubPath = gitSubPath;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }
}
