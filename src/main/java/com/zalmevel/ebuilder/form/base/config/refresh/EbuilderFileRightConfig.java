/*
 * Gathers file-permission, preview and layout settings for forms. Each value is injected by
 * Spring's @Value when the bean is created, using the default after the colon when the key is
 * absent. All keys sit under weaver.ebuilder.form.fileright except create-layout-param-switch,
 * which sits directly under weaver.ebuilder.form. Unlike the @ConfigurationProperties classes
 * beside it, this is a @Configuration bean. Several defaults are the literal words empty, none and
 * null. They arrive as those strings, not as an empty string or Java null, so callers must compare
 * the text.
 */
package com.zalmevel.ebuilder.form.base.config.refresh;

import com.zalmevel.ebuilder.form.fileright.LogLevel;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class EbuilderFileRightConfig {
    /**
     * Spring converts the placeholder text to the primitive boolean, so a property value that is
     * not a boolean makes injection fail.
     */
    @Value("${weaver.ebuilder.form.fileright.enable-secret-key:true}")
    private boolean enableSecretKey;

    /**
     * This value and fileRightLevel are boxed Integers with defaults of 8 and 1. No unit or
     * meaning is applied to them here.
     */
    @Value("${weaver.ebuilder.form.fileright.secret-key-ttl:8}")
    private Integer secretKeyTTL;

    @Value("${weaver.ebuilder.form.fileright.file-right-level:1}")
    private Integer fileRightLevel;

    /**
     * Spring converts the text to a LogLevel constant, and a value that names no constant makes
     * injection fail.
     */
    @Value("${weaver.ebuilder.form.fileright.file-right-log:error}")
    private LogLevel fileRightLog;

    @Value("${weaver.ebuilder.form.fileright.log-temp:true}")
    private boolean logTemp;

    /**
     * The default is the four-letter word empty, not an empty string.
     */
    @Value("${weaver.ebuilder.form.fileright.fixtoken:empty}")
    private String fixToken;

    /**
     * When the property is unset, the value is the text none.
     */
    @Value("${weaver.ebuilder.form.fileright.association.download:none}")
    private String associationDownload;

    /**
     * 【外部接入】
     * 表单版式默认预览附件值
     */
    @Value("${weaver.ebuilder.form.fileright.create-layout-preview:null}")
    private String createLayoutPreview;

    /**
     * 【外部接入】
     * papi 预览使用的字段
     */
    @Value("${weaver.ebuilder.form.fileright.papipreview.field:null}")
    private String papiPreviewField;

    /**
     * As with the two fields above, the default is the text null, so an unset property yields a
     * non-null String.
     */
    @Value("${weaver.ebuilder.form.fileright.papipreview.file:null}")
    private String papiPreviewFile;

    /**
     * 是否运行时广播
     */
    @Value("${weaver.ebuilder.form.fileright.runtime-broadcast:true}")
    private String runtimeBroadcast;

    /**
     * 版式参数开关，默认否
     */
    @Value("${weaver.ebuilder.form.create-layout-param-switch:false}")
    private String createLayoutParamSwitch;

    public boolean isEnableSecretKey() {
        return enableSecretKey;
    }

    public Integer getSecretKeyTTL() {
        return secretKeyTTL;
    }

    public Integer getFileRightLevel() {
        return fileRightLevel;
    }

    public LogLevel getFileRightLog() {
        return fileRightLog;
    }

    public boolean isLogTemp() {
        return logTemp;
    }

    public String getFixToken() {
        return fixToken;
    }

    public String getAssociationDownload() {
        return associationDownload;
    }

    public String getCreateLayoutPreview() {
        return createLayoutPreview;
    }

    public String getPapiPreviewField() {
        return papiPreviewField;
    }

    public String getPapiPreviewFile() {
        return papiPreviewFile;
    }

    /**
     * runtimeBroadcast and createLayoutParamSwitch are Strings holding true or false as text by
     * default. Callers must parse them, for example with Boolean.parseBoolean, rather than treat
     * them as booleans.
     */
    public String getRuntimeBroadcast() {
        return runtimeBroadcast;
    }

    public String getCreateLayoutParamSwitch() {
        return createLayoutParamSwitch;
    }

    /**
     * The bean is a singleton unless scoped otherwise, so a value changed through a setter is seen
     * by every holder of this bean.
     */
    public void setEnableSecretKey(final boolean enableSecretKey) {
        this.enableSecretKey = enableSecretKey;
    }

    public void setSecretKeyTTL(final Integer secretKeyTTL) {
        this.secretKeyTTL = secretKeyTTL;
    }

    public void setFileRightLevel(final Integer fileRightLevel) {
        this.fileRightLevel = fileRightLevel;
    }

    public void setFileRightLog(final LogLevel fileRightLog) {
        this.fileRightLog = fileRightLog;
    }

    public void setLogTemp(final boolean logTemp) {
        this.logTemp = logTemp;
    }

    public void setFixToken(final String fixToken) {
        this.fixToken = fixToken;
    }

    public void setAssociationDownload(final String associationDownload) {
        this.associationDownload = associationDownload;
    }

    public void setCreateLayoutPreview(final String createLayoutPreview) {
        this.createLayoutPreview = createLayoutPreview;
    }

    public void setPapiPreviewField(final String papiPreviewField) {
        this.papiPreviewField = papiPreviewField;
    }

    public void setPapiPreviewFile(final String papiPreviewFile) {
        this.papiPreviewFile = papiPreviewFile;
    }

    public void setRuntimeBroadcast(final String runtimeBroadcast) {
        this.runtimeBroadcast = runtimeBroadcast;
    }

    public void setCreateLayoutParamSwitch(final String createLayoutParamSwitch) {
        this.createLayoutParamSwitch = createLayoutParamSwitch;
    }
}
