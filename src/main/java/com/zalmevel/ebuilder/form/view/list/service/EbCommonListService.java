/*
 * Declares the service contract for list views: reading, copying, renaming and deleting lists;
 * loading and saving their fields, base info, batch-add fields, actions and permissions; and
 * gathering main-table and detail-table field descriptions for an entity. Most operations come as
 * overloads that add one trailing argument, such as an Integer type or sFieldIndex, a keyword, a
 * limit or a TPSearchDto. The imported List is the list entity, not the JDK type, so every JDK
 * list in these signatures is written as java.util.List. Field collections come back as
 * String-to-Object maps rather than typed objects.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.base.dto.view.ListInfoDto;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldMul;
import com.zalmevel.ebuilder.form.view.list.entity.GetListFieldVO;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonBatchAddRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListActionRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequestMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.HashMap;
import java.util.Map;

public interface EbCommonListService {
    /**
     * Returns the list entity imported as List, not a java.util.List.
     */
    public List getListInfo(Long listId);

    /**
     * Overload without the Integer type; a caller that must choose a permission type uses the next
     * declaration.
     */
    void createDefaultListPermission(Long listId, User user);

    void createDefaultListPermission(Long listId, User user, Integer type);

    /**
     * 获取列表字段
     * @param listId 列表id
     * @param isMain 是否主表
     * @param loginUser 当前用户
     * @param fieldType 筛选字段类型
     */
    Map<String, Object> getListFields(Long listId, boolean isMain, SimpleEmployee loginUser, String fieldType);

    /**
     * 获取列表字段
     * @param listId 列表id
     * @param isMain 是否主表
     * @param loginUser 当前用户
     * @param fieldType 筛选字段类型
     * @param type 优化参数
     */
    Map<String, Object> getListFields(Long listId, boolean isMain, SimpleEmployee loginUser, String fieldType, int type);

    /**
     * Deletes a batch of list ids at once and reports the outcome as a String-keyed map; the next
     * overload adds an Integer type.
     */
    public Map<String, Object> deleteList(java.util.List<Long> listIds, SimpleEmployee employee);

    Map<String, Object> deleteList(java.util.List<Long> listIds, Integer type, SimpleEmployee employee);

    /**
     * 获取当前用户允许访问的列表
     *
     * @param objId         实体id
     * @param loginUser     登录用户
     * @param virtualForm   虚拟表单信息
     * @return {@link List}
     */
    java.util.List<List> getListList(Long objId, SimpleEmployee loginUser, Virtualform virtualForm);

    /**
     * The isAdd flag separates creating fields from updating them, and the two-argument overload
     * leaves it out; both hand back a value of the request type, so callers should use the
     * returned object.
     */
    public EbCommonListFieldRequestMul saveListField(EbCommonListFieldRequestMul request, SimpleEmployee loginUser, boolean isAdd);

    EbCommonListFieldRequestMul saveListField(EbCommonListFieldRequestMul request, SimpleEmployee loginUser);

    /**
     * 获取主表所有字段
     * @param objId
     * @param changeExpr：1-更新值表达式：是否需要重置字段值表达式中的字段id 0-不更新表达式 默认：0
     * @return
     */
    public java.util.List<Map<String, Object>> getMainFieldsByObjId(Long objId,String changeExpr,SimpleEmployee loginUser,boolean isMain,Long formId,String recordTypeId,String processId);

    /**
     * 获取从表所有字段
     * @param objId
     * @param changeExpr：1-更新值表达式：是否需要重置字段值表达式中的字段id 0-不更新表达式 默认：0
     * @param ownerViewId: 自定义查询的id
     * @return
     */
    public java.util.List<Map<String, Object>> getDetailFieldsByObjId(Long objId, String changeExpr, SimpleEmployee loginUser, boolean isMain, Long formId, Long ownerViewId);

    /**
     * 获取从表所有字段
     * @param objId
     * @param changeExpr：1-更新值表达式：是否需要重置字段值表达式中的字段id 0-不更新表达式 默认：0
     * @param ownerViewId: 自定义查询的id
     * @return
     */
    java.util.List<Map<String, Object>> getDetailFieldsByObjId(Long objId,String changeExpr,SimpleEmployee loginUser,boolean isMain,Long formId,Long ownerViewId,Integer sFieldIndex,String keyword);

    /**
     * With the two declarations above and the one below, this forms four getDetailFieldsByObjId
     * overloads that add sFieldIndex, keyword and limit in turn, so changing one signature means
     * checking the callers of the others.
     */
    java.util.List<Map<String, Object>> getDetailFieldsByObjId(Long objId,String changeExpr,SimpleEmployee loginUser,boolean isMain,Long formId,Long ownerViewId,Integer sFieldIndex);

    java.util.List<Map<String, Object>> getDetailFieldsByObjId(Long objId,String changeExpr,SimpleEmployee loginUser,boolean isMain,Long formId,Long ownerViewId,Integer sFieldIndex,String keyword,Integer limit);

    /**
     * 获取当前实体所有从表（包括间接和间接从表）
     * @param objId
     * @return
     */
    java.util.List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee loginUser);

    /**
     * 获取当前实体所有从表（包括间接和间接从表）
     * @param objId   实体
     * @param sFieldIndex  1-批量选择器，间接实体选择最顶层实体
     * @return
     */
    java.util.List<Map<String, Object>> getDetailFormByObjId(Long objId,SimpleEmployee loginUser,Integer sFieldIndex);


    /**
     * Takes the new name and the triggering button event and returns the new list entity;
     * copyStatistics, declared further down, takes the source and new list ids, so copying
     * statistics is a separate call.
     */
    List copyList(Long listId, String listName, SimpleEmployee loginUser, ButtonEventRequest eventField);

    public java.util.List<ListField> saveMobileListField(java.util.List<ListField> fields, Long objId, SimpleEmployee loginUser);

    /**
     * Same as the overload above plus sFieldIndex, placed before the user argument.
     */
    java.util.List<ListField> saveMobileListField(java.util.List<ListField> fields,Long objId, Integer sFieldIndex, SimpleEmployee loginUser);

    /**
     * Saving and reading a single field, by getListFieldById below, both use EbCommonListFieldMul.
     */
    public EbCommonListFieldMul saveListFieldInfo(EbCommonListFieldMul field, SimpleEmployee loginUser);


    public EbCommonListFieldMul getListFieldById(Long id,SimpleEmployee loginUser);

    /**
     * First of five listRename overloads; the others add sFieldIndex, an operation string, or take
     * a ListInfoDto in place of the two names.
     */
    public void listRename(Long objId, String oldName, String newName);

    public void listRename(Long objId, String oldName, String ns, Integer sFieldIndex);

    public void listRename(Long objId, ListInfoDto listInfoDtoOld);

    /**
     * The employee parameter here is named obj.
     */
    Map<String, Object> getFormInfoByListId(Long listId, SimpleEmployee obj);

    /**
     * 列表字段隐藏字段
     * @param objId
     * @param listId
     * @return
     */
    public java.util.List<HashMap<String,Object>> getAllBatchAddFieldsByObjId(Long objId,Long listId,SimpleEmployee obj);

    /**
     * Declares a concrete HashMap as the result, not just a Map.
     */
    public HashMap<String,Object>  saveOrUpdateBatchAddFieldsByListId(EbCommonBatchAddRequest request,SimpleEmployee loginUser);

    public EbCommonListBaseInfoRequestMul getBaseInfo(Long id,SimpleEmployee loginUser);

    /**
     * Overload that starts from an already loaded list entity instead of an id; needCopy is passed
     * by the caller.
     */
    public EbCommonListBaseInfoRequestMul getBaseInfo(List list, SimpleEmployee loginUser, boolean needCopy);

    /**
     * Takes the Mul variant of the base info and returns the plain EbCommonListBaseInfoRequest
     * type.
     */
    public EbCommonListBaseInfoRequest saveBaseInfo(EbCommonListBaseInfoRequestMul baseInfo, SimpleEmployee loginUser);

    /**
     * Returns a raw java.util.List with no element type, so callers must cast the options they
     * read; the next overload adds TPSearchDto search parameters.
     */
    public java.util.List getFieldOptions(Long fieldId, SimpleEmployee loginUser);

    java.util.List getFieldOptions(Long fieldId, SimpleEmployee loginUser, TPSearchDto searchParams);

    /**
     * 获取包含表头合并的数据
     * @return
     */
    public Map<String, Object> getListMergeColumnInfo(Long id,SimpleEmployee loginUser);

    /**
     * The same EbCommonListActionRequest type is read here and written by saveOrupdateAction
     * below, so a value read here can be edited and passed back.
     */
    public EbCommonListActionRequest getListActionAndPermission(Long listId,SimpleEmployee loginUser);


    public EbCommonListActionRequest  saveOrupdateAction(EbCommonListActionRequest request,SimpleEmployee loginUser);

    /**
     * getMainFieldsByObjId overload with a trailing limit on top of the seven arguments of the
     * earlier one.
     */
    java.util.List<Map<String, Object>> getMainFieldsByObjId(Long objId, String changeExpr, SimpleEmployee loginUser, boolean isMain, Long formId, String recordTypeId, String processId, Integer limit);

    /**
     * Works on field maps that are already loaded rather than fetching them by objId; isGrouping
     * and the virtual form are passed in by the caller.
     */
    java.util.List<Map<String, Object>> handleMainFields(java.util.List<Map<String, Object>> mainFields, String isGrouping, Long formId, boolean isMain, Virtualform virtualForm, String changeExpr, Long objId, String processId, SimpleEmployee loginUser);

    /**
     * Returns an int count rather than a boolean like most other writes in this interface.
     */
    int updateSmartAnalyse(List list, SimpleEmployee loginUser);

    void listRename(Long objId, String oldName, String ns, String operation);

    void listRename(Long objId, String oldName, String ns, String operation, Integer sFieldIndex);

    public java.util.List<Map<String, Object>> getExportGroupFields(Long objId, Long listId,Long fieldId,SimpleEmployee loginUser);
    public List getSmartAnalyseById(Long listId, SimpleEmployee loginUser);

    /**
     * Gives the same lookup as getListFields as a typed GetListFieldVO instead of a map, with an
     * extra Integer getFieldVal.
     */
    public GetListFieldVO getListFieldVO(Long listId, boolean isMain, SimpleEmployee loginUser, String fieldType, Integer getFieldVal);

    /**
     * 处理从表字段
     * @param objId 实体Id
     * @param changeExpr 是否获取排序配置
     * @param loginUser 当前登录用户信息
     * @param processId 流程id
     * @param detailFields 字段列表
     * @return
     */
    java.util.List<Map<String, Object>> handleDetailFields(Long objId, String changeExpr, SimpleEmployee loginUser, String processId, Long formId, java.util.List<Map<String, Object>> detailFields);

    void copyStatistics(Long listId, Long newListId, SimpleEmployee loginUser);

    /**
     * Takes no arguments, so the limit does not depend on the list or the user.
     */
    int getOpenChildExpandNumLimit();

    /**
     * Takes the same request type that EbCommonReadStateStrategy.handle receives alongside a list
     * entity.
     */
    void parseReadState(EbCommonListBaseInfoRequest request);
}
