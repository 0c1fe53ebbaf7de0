/*
 * Declares lookups of relate-view reference rows by field ids, by one view id or several, and page
 * by page for one view. Each lookup takes the user whose tenant it belongs to.
 */
package com.zalmevel.ebuilder.form.core.service.relateview;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.List;

/**
 * Fields that open a view as related view (ebdf_relate_view_references rows).
 */
public interface RelateViewReferencesPOBaseService extends EbBaseService<RelateViewReferencesPO> {

    /**
     * The shown implementation returns an empty list for null or empty ids.
     */
    List<RelateViewReferencesPO> getRelateViewReferencesByFieldId(List<Long> fieldIds, SimpleEmployee user);

    List<RelateViewReferencesPO> getRelateViewReferencesByListId(Long listId, SimpleEmployee user);

    List<RelateViewReferencesPO> getRelateViewReferencesByListIds(List<Long> listIds, SimpleEmployee user);

    /**
     * pageNo is the 1-based page number and pageSize the rows per page. The implementation uses 1
     * and 10 when they are null.
     */
    Page<RelateViewReferencesPO> pageRelateViewReferencesByListId(Long listId, Long pageSize, Long pageNo, SimpleEmployee user);
}
