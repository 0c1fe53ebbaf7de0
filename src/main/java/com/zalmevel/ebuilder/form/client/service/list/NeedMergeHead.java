/*
 * Request object for the needMergeHead overload that accepts it. It bundles the upload settings,
 * the header columns already present and the acting user. Each field has a plain getter and
 * setter, and nothing is validated.
 */
package com.zalmevel.ebuilder.form.client.service.list;

import com.zalmevel.common.batch.entity.UploadSet;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public class NeedMergeHead {

    /**
     * Upload settings of the batch operation; null until setUploadSet is called.
     */
    private UploadSet uploadSet;


    /**
     * 已有headers
     * eg:[{"title":"开始时间","meta":{"fieldId":-312,"fieldType":3},"defaultVisible":1,"qualityHighlight":false}]
     */
    private List<Map> header;


    /**
     * The user on whose behalf the merge check is made.
     */
    private SimpleEmployee user;

    public UploadSet getUploadSet() {
        return uploadSet;
    }

    public void setUploadSet(UploadSet uploadSet) {
        this.uploadSet = uploadSet;
    }

    public List<Map> getHeader() {
        return header;
    }

    public void setHeader(List<Map> header) {
        this.header = header;
    }

    public SimpleEmployee getUser() {
        return user;
    }

    public void setUser(SimpleEmployee user) {
        this.user = user;
    }
}
