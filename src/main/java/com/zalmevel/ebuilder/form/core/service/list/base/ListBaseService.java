package com.zalmevel.ebuilder.form.core.service.list.base;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Views (ebdf_list rows) of a form object.
 */
public interface ListBaseService extends EbBaseService<ListPO> {

    /** Views of the object; thirdPartyFlag null means any. */
    List<ListPO> getListByObjId(Long objId, Integer thirdPartyFlag, SimpleEmployee user);

    /**
     * Live views of the objects, ordered by id. A null or empty id list gives an empty list.
     */
    List<ListPO> getListByObjIds(List<Long> objIds, Integer thirdPartyFlag, SimpleEmployee user);

    /** Views of the objects; withDeleted also returns soft-deleted ones. */
    List<ListPO> getALlListByObjIds(List<Long> objIds, Integer thirdPartyFlag, boolean withDeleted, SimpleEmployee user);

    /**
     * The object's views from getListByObjId, converted to entities.
     */
    List<com.zalmevel.ebuilder.form.common.entity.list.List> getListList(Long objId, Integer thirdPartyFlag, SimpleEmployee user);

    /** The default view (isDefault = 1) of the object, or null. */
    com.zalmevel.ebuilder.form.common.entity.list.List getDefaultList(Long objId, SimpleEmployee user);

    /**
     * Live default views of the objects, ordered by id. An object may appear more than once.
     */
    List<ListPO> getDefaultListByObjIds(List<Long> objIds, SimpleEmployee user);
}
