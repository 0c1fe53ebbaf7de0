/*
 * Request pairing a list id with its EbCommonListActionMul entries.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListActionMul;

import java.util.List;

public class EbCommonListActionRequest {

    private Long listId;

    private List<EbCommonListActionMul> listActionMulLists;



    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    /**
     * The accessor names keep a lowercase letter after get/set, so the bean property they expose
     * is listActionMulLists, which matches the field.
     */
    public List<EbCommonListActionMul> getlistActionMulLists() {
        return listActionMulLists;
    }

    public void setlistActionMulLists(List<EbCommonListActionMul> listActionMulLists) {
        this.listActionMulLists = listActionMulLists;
    }
}
