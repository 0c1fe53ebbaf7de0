package com.zalmevel.ebuilder.form.data.service.physicaltable;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;
import com.zalmevel.ebuilder.form.data.dto.FormTableDataRes;
import com.zalmevel.ebuilder.form.data.dto.FormTableDatasDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data operations on physical-table forms; several overloads differ only by dblinkId, check-right
 * flags or source.
 */
public interface PhysicalTableDataService {

    /**
     * 单条新增表单数据
     * @param user
     * @param params
     * @param new_id
     * @return
     */
    Map<String,Object> addData(SimpleEmployee user, Map<String, Object> params, String new_id);

    /**
     * 批量新增数据
     * @deprecated 逐渐停用
     * @param user
     * @param objId
     * @param params
     * @param operateSource
     * @return
     */
    @Deprecated
    List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> params, String operateSource);

    /**
     * 批量新增数据
     * @deprecated 逐渐停用
     * @param user
     * @param objId
     * @param params
     * @param operateSource
     * @param dblinkId
     * @return
     */
    @Deprecated
    List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> params, String operateSource, Long dblinkId);
    /**
     * 批量新增数据
     * @deprecated 逐渐停用
     * @param user
     * @param objId
     * @param params
     * @param operateSource
     * @param dblinkId
     * @return
     */
    @Deprecated
    List<Map<String, Object>> batchAdd(SimpleEmployee user, Long objId, List<Map<String, Object>> params, String operateSource, Long dblinkId,DataOperateType operatorType) ;

    /**
     * 批量新增数据
     *
     * @param dto
     * @return
     */
    FormTableDataRes batchAdd(FormTableDatasDto dto);

    /**
     * 物理表获取da详情
     * @param
     * @return
     */
    Map<String,Object> getDetail(Map<String,Object> params);

    /**
     * 获取主题字段数据
     * @param objId
     * @param formId
     * @param dataId
     * @param user
     * @return
     */
    Map<String,Object> getDataName(Long objId,Long formId, Long dataId, SimpleEmployee user,Boolean isDetail);

    /**
     *
     * @param objId
     * @param formId
     * @param dataId
     * @param user
     * @param isDetail
     * @param dblinkId
     * @return
     */
    public Map<String,Object> getDataName(Long objId,Long formId, Long dataId, SimpleEmployee user,Boolean isDetail ,Long dblinkId);




    /**
     * 使用客户中心的 私有的后台保存方法
     * @param user
     * @param objId
     * @param obj_data_search_url
     * @param data_id  formId
     * @return
     */
     ObjForm getOrCreateForm(SimpleEmployee user, Long objId, String data_id, String obj_data_search_url, String mode);

    /**
     * 获取或创建物理表单表单 优化版(会检查用户权限)
     * @param user 用户信息
     * @param objId 模块ID
     * @param data_id 表单ID
     * @param obj_data_search_url 请求地址(包含动作信息)
     * @param mode
     * @return
     */
    public ObjForm getOrCreateForm(SimpleEmployee user,Long objId,String data_id,String obj_data_search_url,String mode,Long dblinkId,boolean ignoreRight);

    /**
     * 获取或创建物理表单表单 优化版(会检查用户权限)
     * @param user 用户信息
     * @param objId 模块ID
     * @param data_id 表单ID
     * @param obj_data_search_url 请求地址(包含动作信息)
     * @param mode
     * @return
     */
    public ObjForm getOrCreateForm(SimpleEmployee user,Long objId,String data_id,String obj_data_search_url,String mode,Long dblinkId, boolean ignoreRight,TerminalType terminalType);

    /**
     * 判断物理表单表单权限(添加，修改，删除，查看)
     * @param type da 写死 VIEW,MODIFY,DELETE 都证明是在看数据 （ 复用之前的方法）
     * @param objId
     * @param formId
     * @return
     */
     boolean checkRight(String type, Long objId, Long formId,SimpleEmployee user);

    /**
     * 更新物理表单数据 底层是su执行的，注意不带权限
     * @param user
     * @param params
     */
    void updateData(SimpleEmployee user, Map<String,Object> params);

    /**
     * 批量更新物理表单数据 底层是su执行的，注意不带权限
     * @deprecated   该方法可能会被删除，请使用 {@link PhysicalTableDataService#batchUpdate(SimpleEmployee,Long,List,String,Long)}
     * @param user
     * @param objId
     * @param params
     * @param operateSource
     */
    @Deprecated
    void batchUpdate(SimpleEmployee user, Long objId, List<Map<String, Object>> params, String operateSource);
    /**
     * Deprecated like the four-argument overload; the dto-based batchUpdate is the one not marked
     * deprecated.
     */
    @Deprecated
    void batchUpdate(SimpleEmployee user, Long objId, List<Map<String, Object>> params, String operateSource, Long dblinkId);

    /**
     * Only non-deprecated batch update; it returns a FormTableDataRes result, while the older
     * overloads return nothing.
     */
    FormTableDataRes batchUpdate(FormTableDatasDto dto);

    /**
     * 多选框批量删除数据
     * @param user
     * @param objId
     * @param selectids
     * @param dataIds
     * @return
     */
    Map<String,Object> deleteListDatas(User user, Long objId, String selectids, boolean dataIds);

    /**
     * 多选框批量删除数据
     * @param user
     * @param objId
     * @param selectids
     * @param dataIds
     * @return
     */
    Map<String,Object> deleteListDatas(User user, Long objId, String selectids, boolean dataIds,boolean checkRight,String source);

    /**
     * Same as the full overload but without an explicit checkRight flag.
     */
    Map<String,Object> deleteListDatas(User user, Long objId, String selectids, boolean dataIds,String source);

    /**
     * 多选框批量删除数据
     * @param user
     * @param objId
     * @param selectids
     * @param dataIds
     * @return
     */
    Map<String,Object> deleteListDatasByObjId(Long objId, User user, String selectids, boolean dataIds);

    /**
     * 多选框删除数据
     *
     * @param objId
     * @param selectids
     * @param dataIds
     * @param checkRight
     * @return
     */
    Map<String,Object> deleteListDatasByObjId(Long objId, User user, String selectids, boolean dataIds,boolean checkRight);

    /**
     * 多选框批量删除数据
     * @param objId
     * @param selectids
     * @param dataIds
     * @param user
     * @return
     */
    List<Long> getCanDelIds(Long objId, String selectids, boolean dataIds ,User user);

    /**
     * The next two overloads differ only in the order of source and user; a call with swapped
     * arguments resolves to the other method.
     */
    List<Long> getCanDelIds(Long objId, String selectids, boolean dataIds, String source ,User user);
    /**
     * Keep this parameter order distinct from the previous overload, since both take String and
     * User in swapped positions.
     */
    List<Long> getCanDelIds(Long objId, String selectids, boolean dataIds, User user,String source);

    /**
     * 删除单条数据
     * @param user
     * @param objId
     * @param selectids
     * @param fromType
     * @return
     */
    boolean delete(User user,Long objId,Long selectids,int fromType,boolean checkRight) ;

    /**
     * selectFields is the field list to load for the given data ids of obj.
     */
    List<Map<String,Object>> getDatasByFormDataIds(Obj obj, List<Long> allDataIds, String selectFields);

    /**
     * The boolean result reports whether the storage step ran for objId.
     */
    boolean doStorageData(Long objId, SimpleEmployee simpleEmployee);

    /**
     * The periodicDataFix overloads select the records to repair by objId, Obj, a set of data ids,
     * or a from code.
     */
    void periodicDataFix(Long objId, SimpleEmployee simpleEmployee);

    void periodicDataFix(Obj obj, SimpleEmployee simpleEmployee);

    void periodicDataFix(Obj obj, Collection<Long> dataIds, SimpleEmployee simpleEmployee);

    void periodicDataFix(Obj obj, SimpleEmployee simpleEmployee, int from);

    /**
     * Returns a map keyed by detail id; each value is the Long linked to that detail id.
     */
    Map<Long, Long> getMaidByDetailId(Long objId, Long dblinkId, List<Long> detailIds, SimpleEmployee simpleEmployee);
}
