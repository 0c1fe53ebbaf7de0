/*
 * Reports which file operations are allowed. Four rights are primitive booleans that default to
 * false, while filePrint, downloadDoc and printDoc are Boolean and stay null until set, so "not
 * set" can be told apart from "denied".
 */
package com.zalmevel.ebuilder.form.base.entity.permission;

/**
 * @Description 文件操作权限反馈实体
 */
public class FileRight {

    private boolean fileRead;
    private boolean fileDownload;
    private boolean fileEdit;
    private boolean fileDelete;
    private Boolean filePrint;
    private Boolean downloadDoc;
    private Boolean printDoc;

    public boolean isFileRead() {
        return fileRead;
    }

    public void setFileRead(boolean fileRead) {
        this.fileRead = fileRead;
    }

    public boolean isFileDownload() {
        return fileDownload;
    }

    public void setFileDownload(boolean fileDownload) {
        this.fileDownload = fileDownload;
    }

    public boolean isFileEdit() {
        return fileEdit;
    }

    public void setFileEdit(boolean fileEdit) {
        this.fileEdit = fileEdit;
    }

    public boolean isFileDelete() {
        return fileDelete;
    }

    public void setFileDelete(boolean fileDelete) {
        this.fileDelete = fileDelete;
    }

    /**
     * Returns a Boolean that is null until setFilePrint runs, and unboxing that null throws
     * NullPointerException.
     */
    public Boolean isFilePrint() {
        return filePrint;
    }

    /**
     * Takes a primitive boolean, so once set, filePrint cannot be put back to null through this
     * setter.
     */
    public void setFilePrint(boolean filePrint) {
        this.filePrint = filePrint;
    }

    public Boolean getDownloadDoc() {
        return downloadDoc;
    }

    public void setDownloadDoc(Boolean downloadDoc) {
        this.downloadDoc = downloadDoc;
    }

    /**
     * Null unless setPrintDoc was called, unlike the four primitive rights.
     */
    public Boolean getPrintDoc() {
        return printDoc;
    }

    public void setPrintDoc(Boolean printDoc) {
        this.printDoc = printDoc;
    }

}
