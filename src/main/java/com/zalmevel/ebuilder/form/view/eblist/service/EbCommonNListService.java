/*
 * Declares the list operations for a module object. These are building a default list from an Obj
 * and view code, creating one from a request, and renaming, copying or deleting it from a button
 * event request. The interface also covers looking up view references and executing a button
 * event. Every method receives the acting employee.
 */
package com.zalmevel.ebuilder.form.view.eblist.service;

import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonCreateEBListRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EbCommonNListService {

    List createDefaultList(Obj obj, String viewCode, SimpleEmployee employee, TPSearchDto tpSearchDto);

    ListPO createList(EbCommonCreateEBListRequest ebCommonCreateEBListRequest, SimpleEmployee employee);

    /**
     * Rename and delete report only success or failure, while copy returns its result as a map.
     */
    boolean renameNList(ButtonEventRequestMul buttonEventRequest, SimpleEmployee employee);

    Map<String, Object> copyNlist(ButtonEventRequestMul buttonEventRequest, SimpleEmployee employee);

    boolean deleteNlist(ButtonEventRequestMul buttonEventRequest, SimpleEmployee employee);

    Map<String, Object> getViewReferences(ButtonEventRequestMul buttonEventRequest, SimpleEmployee user);
    Map<String, Object> execute(ButtonEventRequestMul buttonEventRequest, SimpleEmployee user);
}
