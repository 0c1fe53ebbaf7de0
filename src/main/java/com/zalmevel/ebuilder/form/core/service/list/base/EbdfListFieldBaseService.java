package com.zalmevel.ebuilder.form.core.service.list.base;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.EbdfListFieldPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Columns (ebdf_list_field rows) of a view.
 */
public interface EbdfListFieldBaseService extends EbBaseService<EbdfListFieldPO> {

    /** Columns of the view for desktop or mobile, ordered by show order. */
    List<ListField> getListFields(Long listId, boolean isMobile, Integer thirdPartyFlag, String tenantKey);

    /** Every column of the view, desktop and mobile. */
    List<ListField> getAllListFields(Long listId, Integer deleteType, String tenantKey);

    /**
     * Live columns of the view bound to the given field, personal columns included, ordered by
     * show order then id.
     */
    List<ListField> getListFieldsByFieldId(Long listId, Long fieldId, SimpleEmployee user);

    /** Soft-deletes the sub-form (detail) columns of the view. */
    boolean deleteDetailFields(Long listId, SimpleEmployee user);
}
