/*
 * Declares the list-field operations used by the virtual-form list view: reading a list's fields
 * by list id and list code, saving field settings, fetching main and detail fields or detail forms
 * for an object, saving mobile list fields, creating a default list permission and building a
 * GetListFieldVO. Several methods are overloaded with a trailing Integer mobile or type argument.
 * No implementation is shown here, so how the shorter overloads fill those arguments is up to the
 * implementing class.
 */
package com.zalmevel.ebuilder.form.view.list.service.vform;

import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.view.list.entity.GetListFieldVO;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

public interface EbCommonVformListService {

    /**
     * The overload below differs only by its trailing Integer mobile flag.
     */
    Map<String, Object> getListFields(final Long listId, final SimpleEmployee simpleEmployee, final String listCode);

    Map<String, Object> getListFields(Long listId, SimpleEmployee simpleEmployee, String listCode, Integer mobile);

    /**
     * Accepts and returns the same EbCommonListFieldRequestMul type, so callers get the saved
     * request back in the shape they sent.
     */
    EbCommonListFieldRequestMul saveListField(EbCommonListFieldRequestMul listFieldRequest, SimpleEmployee simpleEmployee);

    List<Map<String, Object>> getMainFieldsByObjId(final Long objId, final String listCode, final SimpleEmployee simpleEmployee, final Long sourceObjJd, final String type);

    List<Map<String, Object>> getMainFieldsByObjId(final Long objId, final String listCode, final SimpleEmployee simpleEmployee, final Long sourceObjJd, final String type, final Integer mobile);

    List<Map<String, Object>> getDetailFieldsByObjId(final Long objId, final String listCode, final SimpleEmployee simpleEmployee, final Long viewAttr, final Long fieldId);

    List<Map<String, Object>> getDetailFieldsByObjId(final Long objId, final String listCode, final SimpleEmployee simpleEmployee, final Long viewAttr, final Long fieldId, final String type);

    List<Map<String, Object>> getDetailFieldsByObjId(final Long objId, final String listCode, final SimpleEmployee simpleEmployee, final Long viewAttr, final Long fieldId, final String type, final Integer mobile);

    List<Map<String, Object>> getDetailFormByObjId(final Long objId, final SimpleEmployee simpleEmployee, final String listCode);

    List<Map<String, Object>> getDetailFormByObjId(final Long objId, final SimpleEmployee simpleEmployee, final String listCode, final Integer mobile);

    /**
     * Two saveMobileListField overloads exist; the one declared last adds an Integer isMobile
     * argument before the employee.
     */
    List<ListField> saveMobileListField(List<ListField> listFields, Long objId, SimpleEmployee simpleEmployee);

    /**
     * Takes a User, while every other method in this interface takes a SimpleEmployee.
     */
    void createDefaultListPermission(Long listId, User user);

    GetListFieldVO getListFieldVO(Long listId,SimpleEmployee simpleEmployee,String listCode,Integer isMobile);

    List<ListField> saveMobileListField(List<ListField> listFields, Long objId, Integer isMobile, SimpleEmployee simpleEmployee);
}
