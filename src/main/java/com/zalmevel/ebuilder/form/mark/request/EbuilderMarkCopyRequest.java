/*
 * Request body naming a mark copy by three Long ids, id, markDefId and objId; each is a wrapper
 * type, so an absent value stays null instead of zero.
 */
package com.zalmevel.ebuilder.form.mark.request;

public class EbuilderMarkCopyRequest {



    private Long id;
    private Long markDefId;

    private Long objId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getMarkDefId() {
        return markDefId;
    }

    public void setMarkDefId(Long markDefId) {
        this.markDefId = markDefId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }
}
