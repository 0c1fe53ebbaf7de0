package com.zalmevel.ebuilder.form.core.service.list.action;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.service.EbUpdateBatchService;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import java.util.List;

/**
 * Link actions of view columns (ebdf_list_field_action rows).
 */
public interface ListFieldActionBaseService extends EbBaseService<ListFieldActionPO>, EbUpdateBatchService<ListFieldActionPO> {

    /**
     * Saves the actions in one batch. Missing ids and delete flags are filled in, and both times
     * are stamped.
     */
    boolean addList(List<ListFieldActionPO> actions);

    /**
     * A null or empty id list gives an empty list.
     */
    List<ListFieldActionPO> queryByListIds(List<Long> listIds, String tenantKey);

    List<ListFieldActionPO> queryByAppId(Long appId, String tenantKey);

    /** Column actions that open a url, of the views of the object. */
    List<ListFieldActionPO> queryAllUrlFieldAction(String tenantKey, Long objId);

}
