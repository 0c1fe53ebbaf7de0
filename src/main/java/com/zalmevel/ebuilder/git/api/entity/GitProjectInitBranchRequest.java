/*
 * Describes the creation of a first file on a branch, with defaults for the branch, file content,
 * file path and commit message. Defaults are filled in by the constructor, and each one can be
 * replaced either through a plain setter or through a build method that returns this, so calls can
 * be chained. Jackson maps getCommit_message to the key commit_message, so the underscore names
 * carry into any JSON written from this object.
 */
package com.zalmevel.ebuilder.git.api.entity;

public class GitProjectInitBranchRequest extends GitBaseRequest {

    /**
     * 初始化分支，默认值为master, 修改请使用对应方法
     */
    private String branch;

    /**
     * 默认内容，默认值为rest-api init, 修改请使用对应方法
     */
    private String content;

    /**
     * 默认提交信息，默认值为 feat(git-rest-api) no.2160167 新增初始化文件,
     * 修改请使用对应方法
     */
    private String commit_message;

    /**
     * 默认文件地址，默认值为README.md， 修改请使用对应方法
     */
    private String filepath;

    /**
     * The defaults are written after super returns, so a new instance always starts with master,
     * README.md and the fixed content and commit message until one of the setters or build methods
     * changes them.
     */
    public GitProjectInitBranchRequest(String gitBaseUri, String repId, String privateToken) {
        super(gitBaseUri, repId, privateToken);
        // 默认值
        this.branch = "master";
        this.content = "rest-api init";
        this.filepath = "README.md";
        this.commit_message = "feat(git-rest-api) no.2160167 新增初始化文件";
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommit_message() {
        return commit_message;
    }

    public void setCommit_message(String commit_message) {
        this.commit_message = commit_message;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    /**
     * Returns this so that changes can be chained. For example, new
     * GitProjectInitBranchRequest(uri, id, token).buildBranch("dev").buildFilepath("docs/a.md")
     * changes two values and keeps the default content and commit message.
     */
    public GitProjectInitBranchRequest buildBranch(String branch) {
        this.branch = branch;
        return this;
    }

    public GitProjectInitBranchRequest buildContent(String content) {
        this.content = content;
        return this;
    }

    public GitProjectInitBranchRequest buildFilepath(String filepath) {
        this.filepath = filepath;
        return this;
    }

    public GitProjectInitBranchRequest buildCommitMessage(String commit_message) {
        this.commit_message = commit_message;
        return this;
    }
}
