/*
 * Declares management of the functional form layouts of an object, returned as LayoutDetail. It
 * covers creating and initialising them, listing, renaming, copying and deleting, and reading one
 * layout's detail or its multi id. It also covers fetching reference permissions, finding a layout
 * that matches a given detail, and setting the system flag at app, form or layout level. Most
 * methods take the operator as a SimpleEmployee, and many overloads add a TPSearchDto, a terminal
 * string or a TerminalType.
 */
package com.zalmevel.ebuilder.form.base.service.obj.formlayout;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetailMul;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface MultipleLayoutService {

    /**
     * All four overloads share the leading objId, objName and employee. The five-argument one
     * reads its last String as an operate type, so a terminal value can only be given through the
     * six-argument form, which also carries isSystem.
     */
    void createAndInit(Long objId, String objName, SimpleEmployee employee);

    /**
     * * 创建并初始化功能表单 *
     *
     * @param objId
     * @param objName
     * @param employee
     * @param appId
     *
     */
    void createAndInit(Long objId, String objName, SimpleEmployee employee, String appId);

    void createAndInit(Long objId, String objName, SimpleEmployee employee, String appId, String terminal,Boolean isSystem);

    /**
     * 功能表单同步
     * @param objId
     * @param objName
     * @param employee
     * @param appId
     * @param operateType 0:新建功能明细数据或者移动功能明细数据，1:创建新的主表布局
     */
    void createAndInit(Long objId, String objName, SimpleEmployee employee, String appId, String operateType);

    /**
     * getLayoutsByObjId below has the same parameters and return type, and each of the two has a
     * variant that also takes a TPSearchDto.
     */
    List<LayoutDetail> getFormLayoutsByObjId(Long objId, SimpleEmployee employee);

    List<LayoutDetail> getFormLayoutsByObjId(Long objId, SimpleEmployee operator, TPSearchDto tpSearchDto);

    List<LayoutDetail> getLayoutsByObjId(Long objId, SimpleEmployee user);

    List<LayoutDetail> getLayoutsByObjId(Long objId, SimpleEmployee user,TPSearchDto tpSearchDto);

    /**
     * 重命名功能表单
     *
     * @param detailMul
     * @param operator
     */
    void rename(LayoutDetailMul detailMul, SimpleEmployee operator);

    void rename(LayoutDetailMul detail, SimpleEmployee operator,TPSearchDto tpSearchDto);

    /**
     * Identifies the layout only by layoutId, with no objId, and reports the outcome as a boolean.
     */
    boolean delete(Long layoutId, SimpleEmployee user);

    /**
     * The target objId is passed separately from the LayoutDetailMul that describes the copy.
     */
    void copy(Long objId, LayoutDetailMul detailMul, SimpleEmployee operator);

    /**
     * 获取功能表单布局的详细信息
     *
     * @param objId
     * @param appId
     * @param formId  功能表单id，也可以是功能表单的name
     * @param user
     * @param business 是否需要获取全业务的动作
     * @return
     */
    LayoutDetail getLayoutDetail(Long objId, Long appId, String formId, SimpleEmployee user, String terminal, boolean business,TerminalType terminalType);
    /**
     * This overload splits the combined id-or-name string of the first one into a Long formId and
     * a separate formName.
     */
    LayoutDetail getLayoutDetail(Long objId, Long appId, Long formId, String formName, SimpleEmployee user, String terminal, boolean business,TerminalType terminalType);

    /**
     * 获取功能表单布局明细表id
     *
     * @param objId
     * @param appId
     * @param formId  功能表单id，也可以是功能表单的name
     * @param user
     * @return
     */
    String getLayoutMultiId(Long objId, Long appId, String formId, SimpleEmployee user,String terminal,boolean business);

    /**
     * 获取功能表单布局明细表id
     *
     * @param objId
     * @param appId
     * @param formId  功能表单id，也可以是功能表单的name
     * @param user
     * @return
     */
    String getLayoutMultiId(Long objId,Long appId, String formId, SimpleEmployee user, String terminal, boolean business, TerminalType terminalType);

    /**
     * The shortest variant omits both the business flag and the TerminalType.
     */
    String getLayoutMultiId(Long objId, Long appId, String formId, SimpleEmployee user, String terminal);

    /**
     * 获取打印模板参照权限
     */
    List<Permission> getReferencePermission(Long objId, Long relatedPrtId, SimpleEmployee operator);

    /**
     * 获取重复的主表布局名称
     *
     * @param detail
     * @param operator
     * @return
     */
    LayoutDetail getLayoutDetailByDetail(LayoutDetail detail, SimpleEmployee operator);

    /**
     * The four setters apply one Boolean isSystem value at widening scope: a single id, a single
     * form id, a list of form ids or a list of app ids.
     */
    void updateSystemLayoutByAppIds(List<Long> appIds,Boolean isSystem,SimpleEmployee operator);

    void updateSystemLayoutByFormIds(List<Long> formIds,Boolean isSystem,SimpleEmployee operator);

    void updateSystemLayoutByFormId(Long id, Boolean isSystem, SimpleEmployee operator);

    void updateSystemLayoutById(Long id, Boolean isSystem, SimpleEmployee operator);
}
