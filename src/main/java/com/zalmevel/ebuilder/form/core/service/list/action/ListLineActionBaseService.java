package com.zalmevel.ebuilder.form.core.service.list.action;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import java.util.List;

/**
 * Row actions of views (ebdf_list_line_action rows).
 */
public interface ListLineActionBaseService extends EbBaseService<ListLineActionPO> {

    /** Row actions that open a url, of the views of the object. */
    List<ListLineActionPO> queryAllUrlListLineActions(String tenantKey, Long objId);

    /** Runs each update wrapper in turn. */
    boolean updateBatch(List<UpdateWrapper<ListLineActionPO>> wrappers);
}
