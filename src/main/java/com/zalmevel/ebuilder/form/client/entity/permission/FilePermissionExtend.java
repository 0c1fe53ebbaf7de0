/*
 * Holds a file permission set with five flags. Preview and download are primitive flags that
 * default to false. Print, body-document download and body-document print are Boolean values that
 * stay null until set, so callers can tell an unset flag from an explicit false. Each getter and
 * setter reads or writes its field directly, with no checks.
 */
package com.zalmevel.ebuilder.form.client.entity.permission;

import java.io.Serializable;

/**
 * 文件权限
 *
 */

public class FilePermissionExtend implements Serializable {

    private boolean preview = false;

    private boolean download = false;

    /**
     * Boxed Boolean, so it stays null unless setPrint or the three-argument constructor assigns
     * it.
     */
    private Boolean print;

    private Boolean downloadDoc;

    private Boolean printDoc;

    public FilePermissionExtend() {
    }

    public FilePermissionExtend(boolean preview,boolean download){
        this.preview = preview;
        this.download = download;
    }

    /**
     * Leaves downloadDoc and printDoc null.
     */
    public FilePermissionExtend(boolean preview,boolean download,Boolean print){
        this.preview = preview;
        this.download = download;
        this.print = print;
    }

    /**
     * 预览权限
     * @return
     */
    public boolean getPreview() {
        return this.preview;
    }
    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * 下载权限
     * @return
     */
    public boolean getDownload() {
        return this.download;
    }
    public void setDownload(boolean download) {
        this.download = download;
    }

    /**
     * 打印权限
     * @return
     */
    public Boolean getPrint() {
        return this.print;
    }
    public void setPrint(Boolean print) {
        this.print = print;
    }
    /**
     * 正文下载权限
     * @return
     */
    public Boolean getDownloadDoc() {
        return this.downloadDoc;
    }
    public void setDownloadDoc(Boolean downloadDoc) {
        this.downloadDoc = downloadDoc;
    }

    /**
     * 正文打印权限
     * @return
     */
    public Boolean getPrintDoc() {
        return this.printDoc;
    }
    public void setPrintDoc(Boolean printDoc) {
        this.printDoc = printDoc;
    }
}
