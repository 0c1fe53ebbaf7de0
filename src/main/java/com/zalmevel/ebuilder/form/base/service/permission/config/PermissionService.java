package com.zalmevel.ebuilder.form.base.service.permission.config;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.ebuilder.form.base.contants.PermissionScope;
import com.zalmevel.ebuilder.form.base.dto.ExtraBaseInfoDto;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.entity.permission.OtherPermissionInfo;
import com.zalmevel.ebuilder.form.base.request.permission.PermissionAndSyncList;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.Code;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.permission.ResetLog;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PermissionService {
	
	/**
	 * 添加权限信息
	 * @param employee  操作人信息
	 * 
	 * @param belongId  业务对象id
	 * @param formId    业务对象的formId
	 * @param permission 权限对象
	 * @param code  具体的授权码
	 * @return  有数据的行权限，权限Config及权限数据Id由前台传入，这里将其组装到List中
	 * 
	 */
	public List<Permission> addPermissions(SimpleEmployee employee, Long belongId,Long formId,List<Permission> permission,Code code);
	
	/**
	 * Overload that names the object by objId and takes a roleType. The overload below it adds a
	 * formId for callers that hold both ids.
	 */
	Map<String, Object> getPermissionByBelongId(SimpleEmployee employee, Long belongId,String roleType,Long objId,TPSearchDto searchDto);
	
	/**
	 * 获取指定模块的某一role下的所有权限
	 * @param employee
	 * @param belongId
	 * @param belongType
	 * @param formId
	 * @param searchDto
	 * @param scope	为了取出权限
	 * @param sourceId  为了取出权限
	 * @return
	 */
	public Map<String, Object> getPermissionByBelongId(SimpleEmployee employee,Long belongId,String belongType,Long formId,TPSearchDto searchDto,PermissionScope scope,Long sourceId);
	
	/**
	 * Same lookup as the objId and roleType overload, with a formId passed in as well.
	 */
	Map<String, Object> getPermissionByBelongId(SimpleEmployee employee, Long belongId,String roleType,Long objId,Long formId,TPSearchDto searchDto);
	/**
     * 获取权限配置 单个授权项对象.
     *
     * @param id the id
     * @return the permission
     */
    public Permission getPermissionById(Long id);
    
    /**
     * 获取单个模块中所有权限
     * @param belongId
     * @param belongType
     * @param dataId
     * @param roleType  角色信息，当为非module级才有。
     * @return
     */
    public List<Permission> getPermissionsByBelongId(String belongType, Long belongId,String roleType,String dataId);
    /**
     * 删除授权项.
     *
     * @param employee the employee
     * @param id:
     *            the permission id
     */
    public void deletePermission(SimpleEmployee employee,Long id);
    
    /**
     * 更新授权项.
     *
     * @param employee the employee
     * @param permission            权限信息
     * @return the permission
     */
    public Permission updatePermissionById(SimpleEmployee employee,Permission permission);
    
    /**
     * 删除授权.
     *
     * @param employee the employee
     * @param ids             权限id列表
     */
    public void deletePermissionByIds(SimpleEmployee employee,List<String> ids);
    
    /**
     * 批量添加授权
     * @param employee the employee
     * @param permissions 权限集合
     * @return
     *
     */
    public List<Permission> addPermission(SimpleEmployee employee,List<Permission> permissions) ;
    
    
	/**
	 * 获取角色下的授权
	 * @param roleType 角色分类
	 * @param roleId 角色id
	 * @return
	 */
    public List<Permission> getPermissionByRoleId(String roleType, Long roleId);

    /**
     * 删除角色下的权限
     * @param employee
     * @param roleId
     */
    public void deletePermissionByRoleId(SimpleEmployee employee,Long roleId);
    
    /**
     * Takes the permissions to copy together with the acting employee and returns them as a list.
     * getCopyPerByBelongId below reads the copied permissions back by belongType and belongId.
     */
    public List<Permission> copyPermissions(SimpleEmployee employee,List<Permission> permissions);
    
    /**
     * 获取复制授权
     * @param belongType
     * @param belongId
     * @return
     */
    public List<Permission> getCopyPerByBelongId(String belongType, Long belongId) ;

    /**
     * 创建者默认编辑
     * @param employee
     * @param datasourceId
     * @param searchDto
     */
	void addCreatorPermissions(SimpleEmployee employee, Long datasourceId,TPSearchDto searchDto);
	
	/**
     * 创建者默认编辑
     * @param employee
     * @param obj
     * @param searchDto
     */
	void addCreatorPermissions(SimpleEmployee employee, Obj obj,TPSearchDto searchDto);
	
	/**
	 * Deprecated. The overloads above also take a TPSearchDto or a whole Obj, and new callers
	 * should use one of those.
	 */
	@Deprecated
	/**
     * 创建者默认编辑
     * @param employee
     * @param datasourceId
     */
	void addCreatorPermissions(SimpleEmployee employee, Long datasourceId);
	
	/**
	 * 根据表单制作类型判断是否是流程表单
	 * @param formId
	 * @return
	 */
	public boolean isWorkflowForm(Long formId);
	/**
	 * 根据表单iD，获取组织类型字段列表
	 * @param employee
	 * @param formId
	 * @return
	 */
	public Map<String, Object> getOrgFields(SimpleEmployee employee, Long formId);
	
	/**
	 * Overload of getOrgFields that also takes the third-party search conditions.
	 */
	public Map<String, Object> getOrgFields(SimpleEmployee employee, Long formId,TPSearchDto searchDto);

	/**
	 * Layout details of a form, keyed by formId and read as the given employee.
	 */
	public Map<String, Object> getLayoutInfo(SimpleEmployee employee, Long formId);

	/**
	 * Org-type entries of a virtual object, returned as an untyped list.
	 */
	List<Object> getOrgVirtual(SimpleEmployee employee, Long objId);
	
	/**
	 * Rebuilds the rights of one object. No employee is passed, so this call carries no acting
	 * user.
	 */
	void rebuildRight(Long objId);
	
	/**
	 * 判断系统权限
	 * @param employee
	 * @param objId
	 * @param rightTypes
	 * @return
	 */
	Map<String, Boolean> checkSystemRight(SimpleEmployee employee, Long objId, CodeType[] rightTypes);
	/**
	 * 判断列表上的权限权限
	 * @param employee
	 * @param objId
	 * @param rightTypes
	 * @return
	 */
	Map<String, Boolean> checkSystemRightForList(SimpleEmployee employee, Long objId, CodeType[] rightTypes)  ;
	
	/**
	 * 获取权限系统权限(返回true 有权限；false 无权限)
	 * @param extraBaseInfoDto
	 * @return
	 */
	public List<OtherPermissionInfo> checkExtraSystemRight(ExtraBaseInfoDto extraBaseInfoDto);
	
	
	/**
	 *  
	 * 获取权限系统权限(返回true 有权限；false 无权限)
	 * @param extraBaseInfoDto
	 * @return
	 */
	public Map<String, Boolean> checkExtraSystemRightBy(ExtraBaseInfoDto extraBaseInfoDto);

	/**
	 * 
	 * 根据授权判断是否有权限
	 * @param permission
	 * @param belongId
	 * @param objId
	 * @param roleType
	 * @param used
	 * @param employee
	 * @return
	 */
	boolean checkExtraPermission(Permission permission, Long belongId, Long objId, String roleType, int used,
			SimpleEmployee employee);
	
	/**
	 * 第三方哪些数据范围有权限标识
	 * @param extraBaseInfoDto
	 * @return
	 */
	List<Long> getHasRightExtras(ExtraBaseInfoDto extraBaseInfoDto);
	
	/**
	 * 第三方哪些数据范围有权限标识,返回集合中第一个id
	 * @param extraBaseInfoDto
	 * @return
	 */
	public Long getHasRightFirstExtras(ExtraBaseInfoDto extraBaseInfoDto);

	/**
	 * 获取第三方权限系统权限
	 * @return
	 */
	Set<String> getExtraPermissions(QueryExtraBaseInfoResult extraBaseInfo, Long belongId, Long objId, String roleType,String sign);

	/**
	 * 
	 * 获取第三方权限系统权限
	 * @param extraBaseInfo  如果前端有传，则用前端传输的
	 * @param data 数据行(id, creator)
	 * @param objId
	 * @param permissionId
	 * @param tenantKey
	 * @return
	 */
	public Set<String> getExtraPermissions(QueryExtraBaseInfoResult extraBaseInfo, Map<String, Object> data,
			Long objId, String permissionId, String tenantKey);

	/**
	 * 权限是否允许重置
	 * @param belongType
	 * @return
	 */
	boolean allowReset(String belongType);

	
	/**
	 * 重建权限
	 * @param objId
	 * @param dataId
	 * @param belongType 根据这个参数，dataId 可能为空
	 * @param roleType
	 * @param mutexDeal
	 * @param employee
	 * @return
	 */
	Map<String, Object> resetRight(Long objId,Long dataId, String belongType, String roleType, Boolean mutexDeal, SimpleEmployee employee);
	
	/**
	 * Layout map of a form. It takes the same arguments as getLayoutInfo, but the two are separate
	 * methods.
	 */
	Map<String, Object> getLayoutMap(SimpleEmployee employee, Long formId);
	
	/**
	 * 更新重置和刷新日志
	 * @param belongType
	 * @param objId
	 * @param state
	 */
	void updateRebuildStatus(String belongType, Long objId,String state);

	/**
	 * 权限重置日志查询
	 * @param employee
	 * @param param
	 * @param searchDto
	 * @return
	 */
	Map<String, Object> getResetLogByBelongId(SimpleEmployee employee, JSONObject param, TPSearchDto searchDto);

	/**
	 * 转换类型
	 * @param extraCode
	 * @param objId
	 * @return
	 */
	Map<String, Object> transTypeForLog(String extraCode,Long objId);
	
	/**
	 * 查看是否有看到监控的权限
	 * @param objId
	 * @param belongType
	 * @param employee
	 * @return
	 */
	boolean checkMonitorRight(Long objId, String belongType,SimpleEmployee employee);
	
	/**
	 * 查看是否有看到监控某数据权限的权限
	 * @param objId
	 * @param belongType
	 * @param dataId
	 * @param employee
	 * @return
	 */
	boolean checkDataMonitorRight(Long objId, String belongType, Long dataId,SimpleEmployee employee);
	
	/**
	 * Overload keyed by belongType, objId, roleType and a single dataId.
	 */
	boolean checkDataMonitorRight(String belongType,Long objId, String roleType, Long dataId,SimpleEmployee employee) ;
	
	/**
	 * Same check as the overload above, but it takes the data as an Obj instead of a dataId.
	 */
	boolean checkDataMonitorRight(String belongType,Long objId, String roleType, Obj object,SimpleEmployee employee);
	
	/**
	 * Builds a display name for an org entity of the given OrgType. fieldMap supplies the module
	 * fields the name may depend on.
	 */
	String transName(SimpleEmployee employee, OrgType type, Long id, Map<String, ModuleField> fieldMap);
	
	/**
	 * 处理单条授权信息
	 * @param per 需处理的授权
	 * @param employee
	 * @param oldOrNew
	 * @param fieldMap 所需要处理的对象字段信息
	 */
	void dealWithPermission(Permission per,SimpleEmployee employee,int oldOrNew,Map<String, ModuleField> fieldMap);
	
	/**
	 * 获取创建者关系说辞
	 * @param orgType
	 * @param creatorType
	 * @return
	 */
	public String getCreatorRelatedName(OrgType orgType,Integer creatorType);
	
	/**
	 * 查询是否有文件夹权限
	 * @param dataId
	 * @param isFolder
	 * @param objId
	 * @param employee
	 * @return 
	 */
	public FileRight checkFileRight(Long objId, boolean isFolder, Long dataId, SimpleEmployee employee);

	/**
	 * 查询是否有文件夹权限(附查询参数)
	 * @param objId
	 * @param isFolder
	 * @param dataId
	 * @param employee
	 * @param params
	 * @return
	 */
	public FileRight checkFileRight(Long objId, boolean isFolder, Long dataId, SimpleEmployee employee, Map<String, Object> params);
	
	/**
	 * 获取指定类型的安全授权数据
	 * @param permission
	 * @param codeTypes
	 * @return List<Permission>
	 */
	public List<Permission> getPermissionListByPermission(Permission permission, CodeType[] codeTypes);
	
	/**
	 * Tells whether the permission's belong type counts as the universal type.
	 */
	boolean isBelongUniversalType(Permission permission);
	
	/**
	 * 处理老版本权限问题，角色类型转换
	 * @param objId
	 * @param employee
	 */
	public boolean handleOldRolePermission(Long objId, SimpleEmployee employee);
	
	/**
	 * 判断是否有查看(可编辑)权限
	 */
	public boolean isRight(Long belongId,List<Permission> perList,SimpleEmployee employee,CodeType codeType,String exceedType);
	
	/**
	 * 
	 * 同步并更新权限配置
	 * @param sync
	 * @param employee
	 * @return
	 */
	PermissionAndSyncList updateAndSyncPermission(PermissionAndSyncList sync, SimpleEmployee employee);
	
	/**
	 * Reads the permission settings and sync list of an object. updateAndSyncPermission writes the
	 * same structure back.
	 */
	PermissionAndSyncList getPermissionAndSyncList(Long objId, SimpleEmployee employee);
	
	/**
	 * 获取同步中组织字段集合
	 * @param objId
	 * @param employee
	 * @return
	 */
	Map<String, Object> getOrgFieldForSync(Long objId, SimpleEmployee employee);
	
	/**
	 * Card buttons of an object as seen by the employee, one map per button.
	 */
	List<Map<String, Object>> getCardButtons(Long objId, SimpleEmployee employee);
	
	/**
	 * Processes one permission. oldOrNew selects the variant and takes the same flag as
	 * dealWithPermission. objMap and modulePubRoleMap are lookups keyed by object id. Entries
	 * added to perAddParams are the way results are handed back to the caller.
	 */
	void handlePermission(Permission per,int oldOrNew,Map<Long, ObjPO> objMap,Map<Long, String> modulePubRoleMap,SimpleEmployee employee,Map<String, ModuleField> fieldMap,List<Map<String, String>> perAddParams) ;
	
	/**
	 * Processes one reset log entry, using the same oldOrNew flag and field map as the permission
	 * handlers.
	 */
	void handleResetLog(ResetLog rLog,int oldOrNew,Map<String, ModuleField> fieldMap,SimpleEmployee employee);
	
	/**
	 * 删除同步关系
	 */
	void deleteSyncRelation(Map<Long, Long> objIdMap, SimpleEmployee employee);
	
	/**
	 * 是否运行重建权限
	 */
	boolean allowResetV1(Long objId,Long dataId, boolean isData, SimpleEmployee employee);
	
	
}
