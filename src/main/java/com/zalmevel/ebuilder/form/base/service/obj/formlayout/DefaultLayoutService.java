/*
 * Declares storage and lookup of DefaultLayout records, scoped by object id and form id. It covers
 * saving, inserting and updating by id, listing with optional narrowing by layout id or
 * DefaultLayoutType plus TerminalType, and deleting everything for an object and form. It also
 * resolves the default layout id to use for a bill layout.
 */
package com.zalmevel.ebuilder.form.base.service.obj.formlayout;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.client.entity.layout.DefaultLayout;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

public interface DefaultLayoutService {
    DefaultLayout save(DefaultLayout defaultLayout, SimpleEmployee operator);

    DefaultLayout insert(DefaultLayout defaultLayout, SimpleEmployee operator);

    void updateDefaultLayoutById(DefaultLayout defaultLayout, SimpleEmployee operator);


    List<DefaultLayout> getDefaultLayout(Long objId, String formId);

    List<DefaultLayout> getDefaultLayout(Long objId, Long layoutId, TerminalType terminalType, String formId);

    List<DefaultLayout> getDefaultLayout(Long objId, DefaultLayoutType layoutType, TerminalType terminalType, String formId);

    void delete(Long objId, String formId);

    /**
     * Takes the same objId and formId pair as the two-argument getDefaultLayout, but returns a map
     * from Long to DefaultLayoutType instead of the full records.
     */
    Map<Long, DefaultLayoutType> getDefaultLayoutToMap(Long objId, String formId);

    /**
     * 验证强关联控件，如果有关联控件则表示不需要二次复制数据。
     *
     * @param objId
     * @param currentLayoutRefId
     * @param operator
     * @return
     */
    Boolean validateStronglyLinkedControls(Long objId, Long currentLayoutRefId, SimpleEmployee operator);

    /**
     * Combines billLayoutId, terminal and layout type with the operator to produce a single Long
     * id.
     */
    Long getRealDefaultLayoutId(Long objId, Long billLayoutId, TerminalType terminalType, DefaultLayoutType layoutType,SimpleEmployee operator);
}
