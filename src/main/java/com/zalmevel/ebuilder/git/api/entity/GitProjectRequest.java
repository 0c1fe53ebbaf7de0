/*
 * Describes a new project. The name comes from the constructor, while initialize_with_readme and
 * default_branch start from field initializers. The description and namespace id can be added
 * through chained build methods, and the two defaults can only be changed through setters. Getter
 * names keep underscores, so Jackson writes keys such as default_branch and namespace_id.
 */
package com.zalmevel.ebuilder.git.api.entity;

public class GitProjectRequest extends GitBaseRequest {

    /**
     * 项目名称，必须
     */
    private String name;

    /**
     * 项目描述，不必须
     */
    private String description;

    /**
     * 同时用readme初始化仓库，默认为true
     */
    private Boolean initialize_with_readme = true;


    /**
     * 默认分支，默认为master
     */
    private String default_branch = "master";

    /**
     * 命名空间id
     */
    private Integer namespace_id;

    /**
     * Field initializers run after super returns and before this body, so a new request already
     * has initialize_with_readme true and default_branch master. The description and namespace_id
     * stay null until they are set.
     */
    public GitProjectRequest(String gitBaseUri, String repId, String privateToken, String name) {
        super(gitBaseUri, repId, privateToken);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getInitialize_with_readme() {
        return initialize_with_readme;
    }

    public void setInitialize_with_readme(Boolean initialize_with_readme) {
        this.initialize_with_readme = initialize_with_readme;
    }

    public String getDefault_branch() {
        return default_branch;
    }

    public void setDefault_branch(String default_branch) {
        this.default_branch = default_branch;
    }

    public Integer getNamespace_id() {
        return namespace_id;
    }

    public void setNamespace_id(Integer namespace_id) {
        this.namespace_id = namespace_id;
    }

    /**
     * Returns this so that buildDescription and buildNamespaceId can be chained after the
     * constructor. There is no build method for the readme flag or the default branch.
     */
    public GitProjectRequest buildDescription(String description) {
        this.description = description;
        return this;
    }

    public GitProjectRequest buildNamespaceId(Integer namespace_id) {
        this.namespace_id = namespace_id;
        return this;
    }
}
