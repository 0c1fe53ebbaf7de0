/*
 * Creates, updates, reads and copies ListFilterGroup records, each found by a pair of target id
 * and target string.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.common.entity.list.ListFilterGroup;
import com.zalmevel.framework.spring.annotation.AopClass;

@AopClass
public interface EbCommonListFilterGroupService {

    void create(ListFilterGroup group);

    int updateByTargetId(ListFilterGroup group);

    void saveByTarget(ListFilterGroup group);

    ListFilterGroup getBytargetId(Long targetId,String target);

    /**
     * The one target string applies to both the source and the destination id.
     */
    ListFilterGroup copyGroupByTargetId(Long sourceTargetId, Long targetId,String target);

    void handleMultilingSet(ListFilterGroup group, Long targetId, String target);
}
