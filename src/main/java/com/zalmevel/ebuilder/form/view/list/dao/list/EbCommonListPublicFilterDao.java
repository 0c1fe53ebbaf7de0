/*
 * Reads a list's quick or common filters through EbCommonListFilterDao and fills in each filter's
 * field type. It changes the returned objects in place rather than copying them.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EbCommonListPublicFilterDao {

    @Autowired
    ComInfoCache comInfoCache;

    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;

    /**
     * The isAdvance value is passed through unchanged to the mapper query. The loop assumes the
     * mapper returns a non-null list.
     */
    public List<ListFilter> getListQuickOrCommonFilter(Long listId, String tenantKey, String isAdvance) {
        List<ListFilter> fields = ebCommonlistFilterDao.getListQuickOrCommonFilter(listId, tenantKey, isAdvance);
        for (ListFilter listFilter : fields) {
            // System fields keep whatever field type the query produced. Every other filter has
            // its type overwritten with the value derived from its component key.
            if (!FieldsUtil.isSystemField(listFilter.getFieldId())) {
                listFilter.setFieldType(ComponentKeyAndDesc.getType(listFilter.getComponentKey()));
            }
        }
        return fields;
    }
}
