/*
 * Holds settings for an image-recognition service and a field-retrieval metadata service, bound by
 * Spring Boot from properties under the weaver.ebuilder.form.ai prefix. Each field starts with an
 * in-code default that binding can replace through its setter. Because ignoreInvalidFields is set,
 * a configured value that cannot convert to the field's type is skipped, and the default stays.
 * getAiImgRecognizeBaseUrl joins the service base with the API path to give the full recognition
 * address.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * @description: AI相关配置
 **/
@ConfigurationProperties(prefix = "weaver.ebuilder.form.ai", ignoreInvalidFields = true)
public class EbuilderAiConfig {

    /**
     * 表格图片识别基础路径
     */
    private String tableImageServiceUrl = "http://10.12.101.11:7860";

    /**
     * 表格图片识别api地址
     */
    private String tableImageApiUrl = "/api/ai/regcogition/form/url";

    /**
     * 识图生成表单时的提升生成精准度的字义表单类型
     */
    private Integer img2formEnhanceFormType = 0;

    /**
     * 字段检索获取元数据地址
     */
    private String chromaQueryMetadataUrl = "http://192.168.51.30:5000/api/queryMetadatas";

    /**
     * 字段检索的集合
     */
    private String chromaFieldCollection = "test";

    public Integer getImg2formEnhanceFormType() {
        return img2formEnhanceFormType;
    }

    public void setImg2formEnhanceFormType(Integer img2formEnhanceFormType) {
        this.img2formEnhanceFormType = img2formEnhanceFormType;
    }

    /**
     * The getter and setter spell the name differently from the field, and property binding
     * follows these method names rather than the field name.
     */
    public String getChromaQueryMatadataUrl() {
        return chromaQueryMetadataUrl;
    }

    public void setChromaQueryMatadataUrl(String chromaQueryMatadataUrl) {
        this.chromaQueryMetadataUrl = chromaQueryMatadataUrl;
    }

    public String getChromaFieldCollection() {
        return chromaFieldCollection;
    }

    public void setChromaFieldCollection(String chromaFieldCollection) {
        this.chromaFieldCollection = chromaFieldCollection;
    }


    public String getTableImageServiceUrl() {
        return tableImageServiceUrl;
    }

    public void setTableImageServiceUrl(String tableImageServiceUrl) {
        this.tableImageServiceUrl = tableImageServiceUrl;
    }

    public String getTableImageApiUrl() {
        return tableImageApiUrl;
    }

    public void setTableImageApiUrl(String tableImageApiUrl) {
        this.tableImageApiUrl = tableImageApiUrl;
    }


    /**
     * Joins the two strings directly with no separator added, so the slash must come from the
     * path, as the default path's leading slash does. A null part shows up as the text null, by
     * string concatenation.
     */
    public String getAiImgRecognizeBaseUrl() {
        return this.tableImageServiceUrl + this.tableImageApiUrl;
    }

}
