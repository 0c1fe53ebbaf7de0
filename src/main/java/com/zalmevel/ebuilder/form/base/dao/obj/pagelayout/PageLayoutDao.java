package com.zalmevel.ebuilder.form.base.dao.obj.pagelayout;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.po.PageLayoutPO;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * Extending BaseMapper brings the generic CRUD over ebdf_page_layout through PageLayoutPO.
 */
@Mapper
public interface PageLayoutDao extends BaseMapper<PageLayoutPO> {

    /**
     * Inserts all given view designers in one call.
     */
    int batchAddViewDesigner(@Param("list") List<ViewDesigner> viewDesigners);

    /**
     * Updates the single view designer row matched by its id.
     */
    int updateViewDesignerById(ViewDesigner viewDesigner);

    /** The form object that the page layout's view belongs to. */
    Obj getRelateObjByPageLayoutId(@Param("layoutId") String layoutId, @Param("tenantKey") String tenantKey);

    /** Page layouts of the app. */
    List<Long> getPageLayoutIdIdByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    /** Page layouts of the app that belong to a form object. */
    List<Long> getFormPageLayoutIdIdByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);
}
