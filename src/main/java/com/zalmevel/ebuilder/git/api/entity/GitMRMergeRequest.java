/*
 * Carries the options for accepting one merge request, identified by its iid, on top of the shared
 * connection values. Fields, getters and setters keep snake_case names, and Jackson's bean naming
 * lowercases the leading letter of each getter suffix, so getMerge_commit_message becomes the key
 * merge_commit_message. The optional flags are Boolean wrappers, so an option that is never set
 * stays null rather than false.
 */
package com.zalmevel.ebuilder.git.api.entity;

public class GitMRMergeRequest extends GitBaseRequest {

    /**
     * 合并请求iid
     */
    private Integer merge_request_iid;

    /**
     *
     * 合并提交信息
     */
    private String merge_commit_message;

    /**
     *
     * 等待流水线运行完成再执行
     */
    private Boolean merge_when_pipeline_succeeds;

    /**
     *
     * sha
     */
    private String sha;

    /**
     *
     * 执行完成后需要删除源分支
     */
    private Boolean should_remove_source_branch;

    /**
     *
     * 压缩提交信息
     */
    private String squash_commit_message;

    /**
     *
     * 是否压缩提交
     */
    private Boolean squash;

    /**
     * Only the merge request iid is required. Every other option starts as null and has to be set
     * through its setter afterwards. For example, squash stays null unless setSquash is called,
     * and squash_commit_message is also left null.
     */
    public GitMRMergeRequest(String gitBaseUri, String repId, String privateToken, Integer merge_request_iid) {
        super(gitBaseUri, repId, privateToken);
        this.merge_request_iid = merge_request_iid;
    }

    public Integer getMerge_request_iid() {
        return merge_request_iid;
    }

    public void setMerge_request_iid(Integer merge_request_iid) {
        this.merge_request_iid = merge_request_iid;
    }

    public String getMerge_commit_message() {
        return merge_commit_message;
    }

    public void setMerge_commit_message(String merge_commit_message) {
        this.merge_commit_message = merge_commit_message;
    }

    public Boolean getMerge_when_pipeline_succeeds() {
        return merge_when_pipeline_succeeds;
    }

    public void setMerge_when_pipeline_succeeds(Boolean merge_when_pipeline_succeeds) {
        this.merge_when_pipeline_succeeds = merge_when_pipeline_succeeds;
    }

    public String getSha() {
        return sha;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public Boolean getShould_remove_source_branch() {
        return should_remove_source_branch;
    }

    public void setShould_remove_source_branch(Boolean should_remove_source_branch) {
        this.should_remove_source_branch = should_remove_source_branch;
    }

    public String getSquash_commit_message() {
        return squash_commit_message;
    }

    public void setSquash_commit_message(String squash_commit_message) {
        this.squash_commit_message = squash_commit_message;
    }

    public Boolean getSquash() {
        return squash;
    }

    public void setSquash(Boolean squash) {
        this.squash = squash;
    }
}
