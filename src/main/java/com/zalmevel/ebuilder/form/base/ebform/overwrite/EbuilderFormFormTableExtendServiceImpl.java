/*
 * Supplies the extra system columns added when a form table is created. getCreateTableExtend wraps
 * the column list in a new create DTO with nothing else set. The static builder returns a fresh
 * list of 16 column definitions on each call, so callers may change it. Each definition gives the
 * column name, SQL type and length; data_status, is_top, classification and classification_expire
 * also pass default clause text in the fifth argument. Every column name here also appears in the
 * fixed column name list of the field name service in this package.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite;

import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableColumnCreateDto;
import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableCreateDto;
import com.zalmevel.common.form.physical.service.imp.FormTableExtendServiceImpl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service("ebuilderform_FormTableExtendService")
public class EbuilderFormFormTableExtendServiceImpl extends FormTableExtendServiceImpl {
    @Override
    public FormTableCreateDto getCreateTableExtend() {
        FormTableCreateDto subFormTableCreateDto = new FormTableCreateDto();
        subFormTableCreateDto.setFieldList(constractSystemFieldList());
        return subFormTableCreateDto;
    }
    
    /**
     * Static, so it can be called without the Spring bean. The returned list keeps the order of
     * the adds below.
     */
    public static List<FormTableColumnCreateDto> constractSystemFieldList() {
        List<FormTableColumnCreateDto> fieldList = new ArrayList<>();
        // name is the only column longer than 255, at varchar(300).
        FormTableColumnCreateDto name = new FormTableColumnCreateDto("name","varchar",300,null,null,null);
        fieldList.add(name);

        FormTableColumnCreateDto is_flow = new FormTableColumnCreateDto("is_flow","tinyint",3,null,null,null);
        fieldList.add(is_flow);

        FormTableColumnCreateDto flow_id = new FormTableColumnCreateDto("flow_id","decimal",20,null,null,null);
        fieldList.add(flow_id);

        // The spaces on both sides of " default 0 " are passed through exactly as given.
        FormTableColumnCreateDto data_status = new FormTableColumnCreateDto("data_status","tinyint",3,null," default 0 ",null);
        fieldList.add(data_status);

        FormTableColumnCreateDto current_step = new FormTableColumnCreateDto("current_step","varchar",100,null,null,null);
        fieldList.add(current_step);

        FormTableColumnCreateDto flow_status = new FormTableColumnCreateDto("flow_status","varchar",50,null,null,null);
        fieldList.add(flow_status);

        FormTableColumnCreateDto is_top = new FormTableColumnCreateDto("is_top","bigint",20,null," default 0 ",null);
        fieldList.add(is_top);

        FormTableColumnCreateDto classification = new FormTableColumnCreateDto("classification","bigint",11,null," default 4 ",null);
        fieldList.add(classification);

        FormTableColumnCreateDto classification_expire = new FormTableColumnCreateDto("classification_expire","varchar",20,null," default 4 ",null);
        fieldList.add(classification_expire);

        FormTableColumnCreateDto dn_first = new FormTableColumnCreateDto("dn_first","tinyint",3,null,null,null);
        fieldList.add(dn_first);

        FormTableColumnCreateDto multi_path_id = new FormTableColumnCreateDto("multi_path_id","bigint",20,null,null,null);
        fieldList.add(multi_path_id);
        FormTableColumnCreateDto multi_task_id = new FormTableColumnCreateDto("multi_task_id","bigint",20,null,null,null);
        fieldList.add(multi_task_id);

        FormTableColumnCreateDto flow_system_number = new FormTableColumnCreateDto("flow_system_number","varchar",255,null,null,null);
        fieldList.add(flow_system_number);

        // The last three columns are bigint(20), like the multi_* ids above.
        FormTableColumnCreateDto eb_workflow_id = new FormTableColumnCreateDto("eb_workflow_id","bigint",20,null,null,null);
        fieldList.add(eb_workflow_id);
        FormTableColumnCreateDto add_batch_id = new FormTableColumnCreateDto("add_batch_id","bigint",20,null,null,null);
        fieldList.add(add_batch_id);
        FormTableColumnCreateDto update_batch_id = new FormTableColumnCreateDto("update_batch_id","bigint",20,null,null,null);
        fieldList.add(update_batch_id);

        return fieldList;
    }
}
