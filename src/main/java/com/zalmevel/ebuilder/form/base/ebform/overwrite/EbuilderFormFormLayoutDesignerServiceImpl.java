/*
 * Adds an entry for this module's form builder to the layout designer links returned by the base
 * service. The link is built from the form id, the layout id and the app id of the object bound to
 * the form in the current tenant. The layout name becomes the entry's content.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite;

import com.zalmevel.common.form.dto.layout.designer.FormLayoutDesignerEntity;
import com.zalmevel.common.form.layout.designer.FormLayoutDesignerParam;
import com.zalmevel.common.form.layout.designer.FormLayoutDesignerServiceImpl;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_formLayoutDesignerService")
public class EbuilderFormFormLayoutDesignerServiceImpl extends FormLayoutDesignerServiceImpl {

    @Autowired
    private ObjDao objDao;

    @Override
    public List<FormLayoutDesignerEntity> listFormLayoutDesignerUrl(FormLayoutDesignerParam params) {
        List<FormLayoutDesignerEntity> result = super.listFormLayoutDesignerUrl(params);
        if (params != null && Util.isNotEmpty(params.getFormId()) ) {
            // The tenant key comes from the current user context, not from params.
            Obj obj = objDao.getObjByFormId(params.getFormId(), UserUtils.getCurrentTenantKey());
            // For example, form 12, layout 5 and app 7 give
            // "/sp/ebdform/formbuilder/12?layoutMultiId=5&apiModule=ebuilder/form&appId=7".
            String url = "/sp/ebdform/formbuilder/" + params.getFormId() + "?layoutMultiId=" + params.getLayoutId() + "&apiModule=ebuilder/form&appId=" + obj.getAppId();
            FormLayoutDesignerEntity entity = new FormLayoutDesignerEntity();
            entity.setUrl(url);
            entity.setContent(params.getLayoutName());
            result.add(entity);
        }
        return result;
    }

    /**
     * The user argument is not used. This overload delegates to the one-argument method, which
     * reads the tenant from the user context.
     */
    public List<FormLayoutDesignerEntity> listFormLayoutDesignerUrl(FormLayoutDesignerParam params, SimpleEmployee currentUser) {
        return listFormLayoutDesignerUrl(params);
    }
}
