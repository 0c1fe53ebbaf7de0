/*
 * Serializable settings bean for pushing packed output to a git repository: repository address and
 * project, access token, target branch and commit message, plus switches for updating, ops sync,
 * single-repository layout, automatic build and organization handling. It holds no logic; every
 * switch is a primitive boolean, so each defaults to false and can never be null.
 */
package com.zalmevel.ebuilder.common.packing.dto;

import java.io.Serializable;

public class PackingGitInfo implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = -1302747639912790036L;

    /**
     * git地址
     */
    private String baseGitUrl;
    /**
     * git上项目ID
     */
    private String repId;
    /**
     * git上用户access token
     */
    private String privateToken;

    /**
     * 是否执行更新
     */
    private boolean update;
    /**
     * 提交代码的目标分支
     */
    private String branch;

    /**
     * 提交的信息
     */
    private String commitMessage;

    /**
     * 是否同步ops中台
     */
    private boolean uploadOps;

    /**
     * ops中台项目ID
     */
    private String opsProjectId;

    /**
     * 是否唯一存储库，表结构是否放在demo文件夹
     */
    private boolean onlyOne;

    /**
     * 是否自动构建部署
     */
    private boolean autoBuild;

    /**
     * 是否处理组织
     */
    private boolean orgHandle;

    /**
     *  编排资源要求清理组织
     *  true : 清理组织
     *  false : 编排数据不清理组织 默认
     */
    private boolean orgRequired;

    /**
     * Leaves every String null and every switch false, which for orgRequired is the documented
     * default of not cleaning organizations.
     */
    public PackingGitInfo() {
    }

    public String getBaseGitUrl() {
        return baseGitUrl;
    }

    public void setBaseGitUrl(String baseGitUrl) {
        this.baseGitUrl = baseGitUrl;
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

    /**
     * Boolean switches use is-prefixed getters, so JavaBeans tooling sees properties named update,
     * uploadOps and so on rather than getUpdate.
     */
    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public String getCommitMessage() {
        return commitMessage;
    }

    public void setCommitMessage(String commitMessage) {
        this.commitMessage = commitMessage;
    }

    public boolean isUploadOps() {
        return uploadOps;
    }

    public void setUploadOps(boolean uploadOps) {
        this.uploadOps = uploadOps;
    }

    public String getOpsProjectId() {
        return opsProjectId;
    }

    public void setOpsProjectId(String opsProjectId) {
        this.opsProjectId = opsProjectId;
    }

    public boolean isOnlyOne() {
        return onlyOne;
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    public boolean isAutoBuild() {
        return autoBuild;
    }

    public void setAutoBuild(boolean autoBuild) {
        this.autoBuild = autoBuild;
    }

    public boolean isOrgHandle() {
        return orgHandle;
    }

    public void setOrgHandle(boolean orgHandle) {
        this.orgHandle = orgHandle;
    }

    public boolean isOrgRequired() {
        return orgRequired;
    }

    public void setOrgRequired(boolean orgRequired) {
        this.orgRequired = orgRequired;
    }
}
