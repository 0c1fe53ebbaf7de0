/*
 * Declares page layout operations over PageLayoutPO on top of EbBaseService. It covers creating,
 * listing and counting an object's layouts, filtered by an option string and a TerminalType. It
 * also covers fetching, checking, copying, renaming, deleting and resetting a single layout, and
 * finding the Obj a layout belongs to.
 */
package com.zalmevel.ebuilder.form.base.service.obj.pagelayout;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.po.PageLayoutPO;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collection;
import java.util.List;

public interface PageLayoutService extends EbBaseService<PageLayoutPO> {


    /**
     * 创建一个元宇宙布局
     *
     * @param name     布局名稱
     * @param objId    對象ID
     * @param employee 操作者
     * @return
     */
    Boolean createPageLayout(String objId, String name, String username, SimpleEmployee employee);

    /**
     * 通过对象ID获取所有布局
     *
     * @param objId
     * @param option
     * @param supportTerminals
     * @param employee
     * @return
     */
    List<PageLayout> getPageLayoutsByObjId(String objId, String option, TerminalType supportTerminals, SimpleEmployee employee);

    /**
     * Looks the layout up by a Long id, whereas checkPageLayout, deletePageLayoutById and
     * getRelateObjByPageLayoutId take the id as a String.
     */
    PageLayout getPageLayoutById(Long cmsLayoutId,SimpleEmployee employee);


    /**
     * Takes the same objId, option and terminal filter as getPageLayoutsByObjId and returns an
     * Integer count instead of the list.
     */
    Integer getPageLayoutCountByObjId(String objId, String option, TerminalType type, SimpleEmployee operator);

    boolean checkPageLayout(String layoutId,SimpleEmployee operator);

    boolean copyPageLayoutById(PageLayout pageLayout, SimpleEmployee operator);

    boolean renamePageLayout(PageLayout pageLayout, SimpleEmployee operator);

    boolean deletePageLayoutById(String pageId,SimpleEmployee operator);

    /**
     * Takes any Collection of ids and returns a List<Long> drawn from them.
     */
    List<Long> filterDeletePageLayoutIds(Collection<Long> cmsLayoutIds,SimpleEmployee operator);

    Obj getRelateObjByPageLayoutId(String pageId, SimpleEmployee operator);

    /**
     * Returns a Long after the reset rather than a boolean like the other single-layout writers.
     */
    Long resetPageLayoutById(Long pageLayoutId, SimpleEmployee operator);
}
