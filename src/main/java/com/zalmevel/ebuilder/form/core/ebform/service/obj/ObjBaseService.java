package com.zalmevel.ebuilder.form.core.ebform.service.obj;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Form objects (ebdf_obj rows).
 */
public interface ObjBaseService extends EbBaseService<ObjPO> {

    /** Objects matching the set conditions of the param (ids, app, apps, forms, table type, delete types). */
    List<ObjPO> getByObjParam(ObjParam objParam, SimpleEmployee user);

    /**
     * Same conditions and order as getByObjParam, one page of them; the page passed in sets number
     * and size.
     */
    Page<ObjPO> pageByObjParam(Page<ObjPO> page, ObjParam objParam, SimpleEmployee user);
}
