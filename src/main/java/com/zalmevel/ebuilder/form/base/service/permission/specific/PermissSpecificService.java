package com.zalmevel.ebuilder.form.base.service.permission.specific;

import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.FilePermissionType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

/**
 * @Description 特殊场景用途权限
 */
public interface PermissSpecificService {

    /**
     * 创建权限共享数据表
     * @param regex
     * @param objId
     * @return
     */
    public boolean createPermissionTable(String regex, String objId);

    /**
     * 新增权限数据
     * @param shareBean
     * @return
     */
    public boolean addPermissionShare(PermissionShareBean shareBean);

    /**
     * 通过configId删除权限数据
     * @param formId
     * @param configId
     * @param type
     */
    public void deletePermissionByConfigId(Long formId,Long configId,String type);

    /**
     * 通过configId删除权限数据
     * @param formId
     * @param configId
     * @param id
     * @param type
     */
    public void deletePermissionByConfigIdAndSourceId(Long formId,Long configId, Long id,String type);

    /**
     * 批量新增权限数据
     * @param configId
     * @param permissions
     * @param type
     * @param roleType
     */
    public void batchPermissionByConfigIds(Long configId, List<Permission> permissions, String type, String roleType);

    /**
     *
     * @param formId 表单id
     * @param tenantId 租户id
     * @param singles 行数据
     * @param permissions 权限配置
     * @param regex 表单标识
     * @param flag 增量或全量重置
     */
    @Deprecated
    public void resetAllPermission(String formId, Long tenantId, List<Map<String,Object>> singles,
                                   List<Permission> permissions, String regex, String flag,Map<String,String> dataMap);

    /**
     * Deprecated. This overload adds conInfo, the per-row condition info keyed by string, to the
     * flag and dataMap variant above.
     */
    @Deprecated
    public void resetAllPermission(String formId, Long tenantId, List<Map<String,Object>> singles,Map<String,Map<String,String>> conInfo,
                                   List<Permission> permissions, String regex, String flag,Map<String,String> dataMap);

    /**
     *
     * @param formId 表单id
     * @param tenantId 租户id
     * @param singles 行数据
     * @param permissions 权限配置
     * @param regex 表单标识
     */
    @Deprecated
    public void resetAllPermission(String formId, Long tenantId, List<Map<String,Object>> singles,
                                   List<Permission> permissions, String regex);

    /**
     * Deprecated. Same as the short variant above, plus conInfo.
     */
    @Deprecated
    public void resetAllPermission(String formId, Long tenantId, List<Map<String,Object>> singles,Map<String,Map<String,String>> conInfo,
                                   List<Permission> permissions, String regex);

    /**
     * Overload that adds the list of objIds the reset applies to.
     */
    public void resetAllPermission(String formId, Long tenantId, List<Map<String,Object>> singles,Map<String,Map<String,String>> conInfo,
                                   List<Permission> permissions, String regex, String flag,Map<String,String> dataMap, List<Long> objIds);

    /**
     * Overload that takes objIds and also a boolean sign, which it passes along with the reset.
     */
    public void resetAllPermission(String formId, Long tenantId, List<Map<String,Object>> singles,Map<String,Map<String,String>> conInfo,
                                   List<Permission> permissions, String regex, String flag,Map<String,String> dataMap, List<Long> objIds, boolean sign);

    /**
     * 根据权限表
     *
     * @param permissionTableName 权限表
     * @param employee            人员id
     * @param type
     * @param targetId
     * @param simpleEmployee
     * @param obj
     * @return
     */
    boolean hasPermissions(String permissionTableName, long employee, String type, String targetId, SimpleEmployee simpleEmployee, Obj obj);

    /**
     *
     * @param type
     * @param dataId
     * @param targetId
     * @param belongId
     * @param employee
     * @param obj
     * @return
     */
    public List<PermissionShareBean> hasPermissionList(String type, long dataId, String targetId, String belongId, SimpleEmployee employee, Obj obj);

    /**
     * 当有权限时返回该业务对象权限数据表名，否则返回空字符串或null
     *表单ID和人员ID，对应mysql来说就是数据库名和表名，所以合起来表示值也是没有问题的
     *
     * @param obj
     * @param employee
     * @return
     */
    public String checkPermissionTable(Obj obj, SimpleEmployee employee);

    /**
     * 判断是否开启权限共享，用于多表单打印替换字段用
     *
     * @param objId
     * @param tenantId
     * @return
     */
    public String checkPermissionTable(Long objId, String tenantId);

    /**
     * Batch creation of row permissions for a form and tenant from row maps. regex and dataMap are
     * taken the same way as in resetAllPermission.
     */
    public void batchCreateDataPermissions(String formId, Long tenantId, List<Map<String, Object>> singles,
                                           boolean sign,String regex,Map<String,String> dataMap);

    /**
     * Short form of the batch create that takes no regex and no dataMap.
     */
    public void batchCreateDataPermissions(String formId, Long tenantId, List<Map<String, Object>> singles,boolean sign);

    /**
     * Creates the permission data for a single row. sourceId names where the row came from.
     */
    public void createDataPermissions(String formId, Long tenantId, Map<String,String> single, Long sourceId,boolean sign,String regex,Map<String,String> dataMap);

    /**
     * Single-row create that takes no regex and no dataMap.
     */
    public void createDataPermissions(String formId, Long tenantId, Map<String,String> single, Long sourceId,boolean sign);

    /**
     * 单独添加共享到授权行数据表
     *
     * @param formId
     * @param tenantId
     * @param permission
     * @return
     */
    public boolean createCurrencyPermission(String formId, Long tenantId, Permission permission, Boolean flag);

    /**
     * 批量添加共享权限
     *
     * @param formId
     * @param tenantId
     * @param permissions
     * @return
     */
    public boolean bathCreateCurrencyPermission(String formId, Long tenantId,List<Permission> permissions);

    /**
     * 刷新权限（表单权限和数据权限）
     *
     * @param type
     * @param tenantId
     */
    public void resetAllPermission(Long tenantId, String type);
    
    /**
     * Refreshes the permissions of one id within a tenant for the given type. This is the
     * single-item counterpart of resetAllPermission(tenantId, type).
     */
    public void resetSinglePermission(Long tenantId, Long id, String type);

    /**
     * Batch create driven by conInfo keyed by a Long row id. keys chooses which rows of conInfo
     * are processed.
     */
    public void batchCreateDataPermissions(String formId, Long tenantId, Map<Long,Map<String,String>> conInfo, List<Long> keys, boolean b);

    /**
     * Same as the overload above, plus regex and dataMap.
     */
    public void batchCreateDataPermissions(String formId, Long tenantId, Map<Long,Map<String,String>> conInfo, List<Long> keys, boolean b,String regex,Map<String,String> dataMap);

    /**
     * 根据权限类型，获取最小范围的动态权限条件
     * @param permType 权限类型
     * @return
     */
    String getDynamicPermissionConditionSql(Long objId, DataPermissionTypeEnum permType, SimpleEmployee permEmployee,String rightType);

    /**
     * 根据分享数据，获取最小范围的动态权限条件
     * @return
     */
    String getDynamicShareDataConditionSql(Long objId, List<ShareData> shareDataList, DataPermissionTypeEnum permType, SimpleEmployee permEmployee,String rightType);

    /**
     * Returns the permissions whose dynamic conditions one data row meets, for the given
     * permission type and right type.
     */
    List<Permission> getMeetDynamicPermissionByDataId(Long objId, Long dataId, DataPermissionTypeEnum permType, SimpleEmployee permEmployee,String rightType);

    /**
     * dataId为-1时，当成表单权限校验
     * 当有权限且权限类型为V型条件分享时，返回true
     * @return
     */
    public boolean checkDynamicPermission(Long objId,Long folderId, List<Permission> perList, DataPermissionTypeEnum permType, FilePermissionType fileRightType, SimpleEmployee permEmployee,String rightType);

    /**
     * 结合上面方法使用了
     *
     * @return
     */
    public boolean checkDynamicPermission(Long objId, Long dataId,DataPermissionTypeEnum permType, FilePermissionType fileRightType, SimpleEmployee permEmployee,String rightType);

    /**
     * 检查关联表单条件中的字段值是否有存在相关的数据权限控制
     * @return
     */
    public boolean checkVFormSignalDataConditionPermission(List<String> fieldNames, Long objId, Long currentRole, SimpleEmployee employee) ;

    /**
     * 获取E办权限增量sql
     * @param currentRole
     * @return
     */
    String getEbPermissionExtendSql(Long currentRole);
    
    /**
     * 转换类型
     * @param belongType
     * @param type
     */
	public void dealWithTargetType(String belongType,String type);

	/**
	 * 根据权限表
	 *
	 * @param permissionTableName 权限表
	 * @param employee            人员id
	 * @param type
	 * @param targetId
	 * @param userInfo
	 * @param object
	 * @param needMax             是否取最大权限
	 * @return
	 */
	boolean hasPermissions(String permissionTableName, long employee, String type, String targetId, SimpleEmployee userInfo, Obj object,
			boolean needMax);

	/**
	 * 转换类型
	 * @param permissionTableName
	 * @param type
	 * @param metaType
	 */
	public void dealWithTargetType(String permissionTableName,String type,List<Integer> metaType);
	
	/**
	 * 批量添加权限数据
	 * @param per
	 * @return
	 */
	public boolean batchAddPermissions(List<PermissionShareBean> per);
	
	/**
	 * 处理无条件和字段权限的信息
	 */
	void noCondRightAnalyze(Map<Long, Map<String, String>> collect,List<Long> objIds,String belongId,Map<String, String> fieldMap,List<Permission> perList,List<Permission> fileDPermission,List<Permission> fieldPermission,List<String> shareTable,SimpleEmployee employee,List<Field> editFields,List<PermissionShareBean> dataLines,String exceedType);
	
	/**
	 * Builds the shared rows for one conditional or field permission and appends them to result.
	 * Callers must pass a list they can change.
	 */
	public void addCondAndEBFieldPermission(Map<Long, Map<String, String>> condLine,String belongId,Map<String, String> fieldMap,Permission per,SimpleEmployee employee,List<Field> editFields,List<String> dataTableNameList,String regex,List<Long> objIds,List<PermissionShareBean> result) ;
	
	/**
	 * 获得条件sql
	 * @param per
	 * @param needUser
	 * @param objId
	 * @param employee
	 * @return
	 */
	public String getConditionsql(Permission per, boolean needUser, Long objId, SimpleEmployee employee);

	/**
	 * Works out which ids must be deleted, given the existing needDelIds and the current datas,
	 * and returns a count. belongId, flag and type narrow the scope.
	 */
	int needDeleteId(List<Long> needDelIds, List<Long> datas, String belongId, String flag,String type) ;
	
	/**
	 * 分页删除
	 * @param permissionTableName
	 * @param nowSize
	 * @param belongId
	 * @param type
	 */
	void pageDeteleById(String permissionTableName,int nowSize, String belongId,String type);

	/**
	 * 获取权限字段
	 * @param fields
	 * @param per
	 * @param regex
	 * @param fieldMap
	 * @return
	 */
	String getPermissionFieldName(List<Field> fields, Permission per, String regex,
			Map<String, String> fieldMap);
	
	/**
	 * 获取重建时需要插入的数据集合
	 * @param per
	 * @param belongId
	 * @param dataInfo
	 * @param rowConInfo
	 * @param tenantId
	 * @param flag
	 * @param regex
	 * @param fieldMap
	 * @param type
	 * @return
	 */
	public List<PermissionShareBean> getPermissionShareBeans(Permission per,String belongId,Map<String, Object> dataInfo,
			Map<String, Map<String, String>> rowConInfo, Long tenantId, int flag, String regex, Map<String, String> fieldMap,String type);
}
