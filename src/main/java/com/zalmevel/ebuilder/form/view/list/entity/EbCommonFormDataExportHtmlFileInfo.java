/*
 * Collects the results of exporting form data as HTML: shared CSS and JS files, the generated HTML
 * files, a lookup from form data id to its file, the id of a zip, names per data id and a batch
 * PDF message. Everything is read and written only through plain accessors.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.zalmevel.common.batch.entity.BatchPDFMessage;
import com.zalmevel.eteams.file.client.file.FileObj;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class EbCommonFormDataExportHtmlFileInfo implements Serializable {
    private FileObj cssFile;
    private FileObj jsFile;
    private List<FileObj> htmlFiles;
    /**
     * Keyed by the form data id as a String, while dataIdAndNameMap is keyed by Long. To look the
     * same record up in both maps, the id must be converted between the two forms.
     */
    private Map<String,FileObj> formDataId2File;
    private Long htmlZipId;
    private Map<Long,String> dataIdAndNameMap;
    private BatchPDFMessage message;

    public FileObj getCssFile() {
        return cssFile;
    }

    public void setCssFile(FileObj cssFile) {
        this.cssFile = cssFile;
    }

    public FileObj getJsFile() {
        return jsFile;
    }

    public void setJsFile(FileObj jsFile) {
        this.jsFile = jsFile;
    }

    public List<FileObj> getHtmlFiles() {
        return htmlFiles;
    }

    public void setHtmlFiles(List<FileObj> htmlFiles) {
        this.htmlFiles = htmlFiles;
    }

    public Map<String, FileObj> getFormDataId2File() {
        return formDataId2File;
    }

    public void setFormDataId2File(Map<String, FileObj> formDataId2File) {
        this.formDataId2File = formDataId2File;
    }

    public Long getHtmlZipId() {
        return htmlZipId;
    }

    public void setHtmlZipId(Long htmlZipId) {
        this.htmlZipId = htmlZipId;
    }

    public Map<Long, String> getDataIdAndNameMap() {
        return dataIdAndNameMap;
    }

    public void setDataIdAndNameMap(Map<Long, String> dataIdAndNameMap) {
        this.dataIdAndNameMap = dataIdAndNameMap;
    }

    public BatchPDFMessage getMessage() {
        return message;
    }

    public void setMessage(BatchPDFMessage message) {
        this.message = message;
    }
}
