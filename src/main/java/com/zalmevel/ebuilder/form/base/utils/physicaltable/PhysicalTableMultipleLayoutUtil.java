/*
 * Keeps only those form field JSON objects that appear in the object's default layout or in a
 * layout the user may edit. Layout ids are gathered as strings in a set so duplicates collapse.
 * The form API is asked for each layout's fields, and date-interval fields are expanded into their
 * child field ids. Input fields whose "fieldId" is in the collected list are returned in their
 * original order.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.apache.dubbo.common.utils.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 物理表多版式相关工具类
 */
@Component
public class PhysicalTableMultipleLayoutUtil {

    
    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private FormLayoutMultipleAPIService formLayoutMultipleAPIService;

    /**
     * 根据默认版式和有编辑权限的版式，重新筛选原有字段
     */
    public ArrayList<JSONObject> filterFieldsByLayout(Long objId, Long formId, ArrayList<JSONObject> fields,
            SimpleEmployee user) {
        ArrayList<JSONObject> resultFiels = new ArrayList<>();

        //获取默认布局的可编辑字段布局
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        //默认布局，有编辑权限的布局放入该set，可能存在重复
        Set<String> layoutIdSet = new HashSet<>();
        //默认布局默认包含获取一遍
        FormLayoutMultiple defaultLayout = formLayoutMultipleAPIService.getDefaultByFormId(Util.getLongValue(obj.getFormId()),user);
        // The default layout is always added, so obj and defaultLayout must be non-null. If it
        // also appears among the editable layouts, the set stores it once.
        layoutIdSet.add(Util.null2String(defaultLayout.getId()));

        
        //获取有编辑权限的版式
        Set<Long> layoutids = permissionUtils.generalEditRightLayouts(objId,user);
        for(Long layoutid : layoutids){
            layoutIdSet.add(Util.null2String(layoutid));
        }

        if(CollectionUtils.isEmpty(layoutIdSet)){        
            return resultFiels;
        }

        //先获取在有编辑权限和默认布局
        List<Long> layoutFields = new ArrayList<>();
        for(String layoutMultiId : layoutIdSet){
            FormFieldSearchEntity entity = new FormFieldSearchEntity();
            // Ids go back from strings to longs here, and each layout is queried for fields of
            // formId.
            entity.setMultipleLayoutId(Util.getLongValue(layoutMultiId));
            entity.setFormId(formId);
            // A null field list from the API is treated as empty.
            List<FormField> currentLayoutfields = Optional.ofNullable(formAPIService.listFormFieldFilterByLayoutMultiple(entity,user)).orElse(new ArrayList<>());
            //如果是日期间隔，则获取日期间隔里面的字段ID
            for(FormField formField : currentLayoutfields){
                // A date interval stands for its child fields, so child ids are added without a
                // duplicate check. The interval's own id is used only when it has no children.
                // Duplicates make the list longer but do not change the later contains checks.
                if(ComponentKeyAndDesc.DateInterval.getComponentKey().equalsIgnoreCase(formField.getComponentKey())){
                    List<FormField> dateFields = formField.getFields();
                    if(Util.isNotEmpty(dateFields)){
                        dateFields.forEach(e->layoutFields.add(e.getId()));
                    }else{
                        layoutFields.add(formField.getId());
                    }
                }else{
                    // Non-interval ids are added once, with a linear scan of the list.
                    if(!layoutFields.contains(formField.getId())){
                        layoutFields.add(formField.getId());
                    }
                }
            }
        }

        for(JSONObject field : fields){
            // The id is read from each object's "fieldId" entry and parsed with Util.getLongValue
            // before it is matched against the layout ids.
            Long fieldId = Util.getLongValue(field.get("fieldId"));
            if(layoutFields.contains(fieldId)){
                resultFiels.add(field);
            }
        }
        return resultFiels;
    }
}
