package com.zalmevel.ebuilder.form.core.service.list.action;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.service.EbUpdateBatchService;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import java.util.List;

/**
 * Row actions of views (ebdf_list_line_action rows).
 */
public interface ListLineActionBaseService extends EbBaseService<ListLineActionPO>, EbUpdateBatchService<ListLineActionPO> {

    /** Row actions that open a url, of the views of the object. */
    List<ListLineActionPO> queryAllUrlListLineActions(String tenantKey, Long objId);

}
