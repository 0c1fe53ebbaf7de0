package com.zalmevel.ebuilder.form.base.service.obj.virtualform;

import com.zalmevel.ebuilder.form.base.entity.obj.ObjFields;
import com.zalmevel.ebuilder.form.base.entity.obj.VirtualFormVo;
import com.zalmevel.ebuilder.form.base.request.obj.ObjFieldRequest;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * Contract for virtual forms: lookup by object id, add, update, delete, listing of the forms in an
 * app, and the fields a virtual form offers to business processes. Only add takes third-party
 * search conditions and returns the new id; update and delete return nothing.
 */
public interface VirtualFormService {

    /**
     * 根据ID查询虚拟表单信息
     *
     * @param user 操作人
     * @param objId 对象ID
     * @return 虚拟表单信息
     */
	public Map<String, Object> getById(User user, Long objId);
    
	/**
     * 更新虚拟表单信息
     *
     * @param virtualFormVo 虚拟表单 VO 对象
     * @param employee 操作人员
     */
	public void update(VirtualFormVo virtualFormVo, SimpleEmployee employee);
    
	/**
     * 新增虚拟表单信息
     *
     * @param virtualFormVo 虚拟表单 VO 对象
     * @param employee 操作人员
     * @param searchDto 第三方搜索条件
     * @return 虚拟表单 ID
     */
	public Long add(VirtualFormVo virtualFormVo, SimpleEmployee employee, TPSearchDto searchDto);
    
	/**
     * 删除对象
     *
     * @param objId 对象ID
     * @param employee 操作人员
     */
	public void delete(Long objId, SimpleEmployee employee);
    
	/**
     * 查询应用中的对象
     *
     * @param user 操作人
     * @param searchDto 第三方搜索条件
     * @return 处理后的对象信息
     */
	public Map<String, Object> getAppForms(User user, TPSearchDto searchDto);
	
	/**
	 * 获取虚拟表支持的业务流程的字段列表
	 * @param request
	 * @param employee
	 * @return
	 */
	public List<ObjFields> getObjFields(ObjFieldRequest request,SimpleEmployee employee);
	
}
