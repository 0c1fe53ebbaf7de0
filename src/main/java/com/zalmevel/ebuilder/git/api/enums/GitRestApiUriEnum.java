/*
 * Maps each REST operation to a URI template in which brace placeholders such as {baseUri}, {id},
 * {branch}, {file_path} or {merge_request_iid} must be replaced by the caller. Every template
 * starts with {baseUri}. Most of them sit under projects/{id}, but the config check and the group
 * permission lookup use groups/{id}, so that id must be a group id. Some pairs share an identical
 * template: delete and search repository, search and create branch, and get and delete branch. The
 * template alone does not tell these pairs apart; the HTTP method chosen with it does.
 */
package com.zalmevel.ebuilder.git.api.enums;

public enum  GitRestApiUriEnum {

    /**
     * git api配置检查
     */
    GIT_URI_CONFIG_CHECK("{baseUri}/api/v4/groups/{id}/access_requests"),

    /**
     * git 分支比较
     */
    URI_GIT_COMPARE("{baseUri}/api/v4/projects/{id}/repository/compare"),

    /**
     * 获取提交的差异
     */
    URI_GIT_COMMIT_DIFF("{baseUri}/api/v4/projects/{id}/repository/commits/{commitSha}/diff"),

    /**
     * 提交多个操作(添加，修改或删除多个文件)到一个分支
     */
    URI_GIT_COMMIT_FILE("{baseUri}/api/v4/projects/{id}/repository/commits"),

    /**
     * 获取项目中的文件树列表。
     */
    URI_GIT_REPOSITORY_TREE("{baseUri}/api/v4/projects/{id}/repository/tree"),

    /**
     * 下载项目仓库归档
     */
    URI_GIT_DOWNLOAD_REPOSITORY("{baseUri}/api/v4/projects/{id}/repository/archive.{format}"),

    /**
     * 创建项目
     */
    URI_GIT_CREATE_REPOSITORY("{baseUri}/api/v4/projects"),

    /**
     * 删除项目
     */
    URI_GIT_DELETE_REPOSITORY("{baseUri}/api/v4/projects/{id}"),

    /**
     * 查询项目
     */
    URI_GIT_SEARCH_REPOSITORY("{baseUri}/api/v4/projects/{id}"),

    /**
     * 在存储库中创建文件。
     */
    URI_GIT_INIT_BRANCH("{baseUri}/api/v4/projects/{id}/repository/files/{file_path}"),

    /**
     * 获取存储库分支列表
     */
    URI_GIT_SEARCH_BRANCHES("{baseUri}/api/v4/projects/{id}/repository/branches"),

    /**
     * 获取单个存储库分支
     */
    URI_GIT_GET_BRANCH("{baseUri}/api/v4/projects/{id}/repository/branches/{branch}"),

    /**
     * 新建新的存储库分支
     */
    URI_GIT_CREATE_BRANCH("{baseUri}/api/v4/projects/{id}/repository/branches"),

    /**
     * 删除分支
     */
    URI_GIT_DELETE_BRANCH("{baseUri}/api/v4/projects/{id}/repository/branches/{branch}"),

    /**
     * 创建合并请求
     */
    URI_GIT_CREATE_MR("{baseUri}/api/v4/projects/{id}/merge_requests"),

    /**
     * 执行合并请求
     */
    URI_GIT_MERGE_MR("{baseUri}/api/v4/projects/{id}/merge_requests/{merge_request_iid}/merge"),



    /**
     * 获取用户信息
     */
    URI_GIT_USER_INFO("{baseUri}/api/v4/user"),


    /**
     * 查询用户在群组中的成员权限
     */
    URI_GIT_USER_GROUP_PERMISSION("{baseUri}/api/v4/groups/{id}/members/{user_id}");






    /**
     * The raw template is kept as given and getUri returns it unchanged, with its placeholders
     * still unfilled.
     */
    private final String uri;

    GitRestApiUriEnum(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
