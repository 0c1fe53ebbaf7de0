package com.zalmevel.ebuilder.form.common.entity.list.permission;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a list id with its permissions in the string-field ListPermissionEntity form.
 */
public class ListPermissionRequest implements Serializable{
    /**
     * Fixed so serialized requests stay compatible while the fields do not change.
     */
    private static final long serialVersionUID = 6480122286706105918L;
    private Long listId;
    private List<ListPermissionEntity> listPermissions;
    
	/**
     * @return the listId
     */
    public Long getListId() {
        return listId;
    }
    /**
     * @param listId the listId to set
     */
    public void setListId(Long listId) {
        this.listId = listId;
    }
    
    /**
     * @return the listPermissions
     */
    public List<ListPermissionEntity> getListPermissions() {
        return listPermissions;
    }
    /**
     * @param listPermissions the listPermissions to set
     */
    public void setListPermissions(List<ListPermissionEntity> listPermissions) {
        this.listPermissions = listPermissions;
    }

}
