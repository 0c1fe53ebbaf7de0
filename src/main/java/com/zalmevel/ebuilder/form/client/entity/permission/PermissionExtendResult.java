/*
 * Holds the outcome of an extended permission check. Four data flags for read, create, edit and
 * delete default to false, alongside an optional FilePermissionExtend and an SQL fragment string.
 * The four-argument constructor sets only the data flags, so the file permission and the SQL stay
 * null until their setters run.
 */
package com.zalmevel.ebuilder.form.client.entity.permission;

public class PermissionExtendResult {



    private boolean dataRead = false;
    private boolean dataCreate = false;
    private boolean dataEdit = false;
    private boolean dataDelete = false;

    /**
     * Null unless setFilePermission is called, so callers must check it before reading its flags.
     */
    private FilePermissionExtend filePermission;

    /**
     * Held as a plain string; this class does not build, check or escape it.
     */
    private String extendPermissionSql;

    public PermissionExtendResult (){}

    public PermissionExtendResult (boolean dataRead,boolean dataCreate,boolean dataEdit,boolean dataDelete){
        this.dataRead = dataRead;
        this.dataCreate = dataCreate;
        this.dataEdit = dataEdit;
        this.dataDelete = dataDelete;
    }

    public boolean getDataRead() {
        return dataRead;
    }

    public void setDataRead(boolean dataRead) {
        this.dataRead = dataRead;
    }

    public boolean getDataCreate() {
        return dataCreate;
    }

    public void setDataCreate(boolean dataCreate) {
        this.dataCreate = dataCreate;
    }

    public boolean getDataEdit() {
        return dataEdit;
    }

    public void setDataEdit(boolean dataEdit) {
        this.dataEdit = dataEdit;
    }

    public boolean getDataDelete() {
        return dataDelete;
    }

    public void setDataDelete(boolean dataDelete) {
        this.dataDelete = dataDelete;
    }

    public FilePermissionExtend getFilePermission() {
        return filePermission;
    }

    public void setFilePermission(FilePermissionExtend filePermission) {
        this.filePermission = filePermission;
    }

    public String getExtendPermissionSql() {
        return extendPermissionSql;
    }

    public void setExtendPermissionSql(String extendPermissionSql) {
        this.extendPermissionSql = extendPermissionSql;
    }
}
