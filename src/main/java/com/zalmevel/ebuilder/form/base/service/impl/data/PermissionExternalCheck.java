/*
 * Checks access to files by passing request parameters to an external permission RPC service
 * chosen by module id. Only the module id equal to the ebuilderform entity type name resolves to
 * the injected service, so other ids are denied. The URL-based check parses the GET query into a
 * parameter map before delegating. Boolean checks return false on any failure, and the file-right
 * check returns null.
 */
package com.zalmevel.ebuilder.form.base.service.impl.data;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.zalmevel.ebuilder.form.rpc.PermissionExternalRPCService;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import com.zalmevel.teams.domain.EntityType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Description: PermissionExternalCheck 数据查询外部权限校验 </p>
 *
 * 查询与文件相关权限校验
 */
@Service
public class PermissionExternalCheck {
	private final static Logger logger = LoggerFactory.getLogger(PermissionExternalCheck.class);
	/**
	 * 表单
	 */
	@Autowired
	private PermissionExternalRPCService permissionExternalEbuilderform;


	/**
	 * 根据合并请求验证文件权限
	 *
	 * @param url
	 *            文件查看请求
	 * @return true 存在权限 false 不存在权限
	 */
	public boolean check(String url) {


		// Null or empty URLs are rejected before any parsing.
		if(StringUtils.isEmpty(url)){
			logger.warn("反向验证失败，请求的url为空.");
			return false;
		}
		// Everything after the first '?' is kept. Without a '?', indexOf gives -1, so the whole
		// URL is read as the query; "a?moduleId=x&k=v" yields "moduleId=x&k=v".
		String queryStr=url.substring(url.indexOf("?") + 1);
		if(StringUtils.isEmpty(queryStr)){
			logger.warn("反向验证失败，未获取到GET请求的参数01.");
			return false;
		}

		// A query made only of separators, such as "&&", splits into zero elements and is caught
		// below.
		String[] arr=queryStr.split("\\&");

		if(arr==null||arr.length==0) {
			logger.warn("反向验证失败，未获取到GET请求的参数02.");
			return false;
		}

		Map<String, Object> param = new HashMap<>();
		for(String item:arr) {
			if(StringUtils.isEmpty(item))
				continue;
			String[] itemArr= item.split("=");

			// Only pairs that split into exactly two parts are kept, so "flag", "a=" and "a=b=c"
			// are dropped. Values are not URL-decoded, and a repeated key keeps its last value.
			if(itemArr==null||itemArr.length!=2) {
				continue;
			}
			param.put(itemArr[0], itemArr[1]);
		}

		if(param.isEmpty()) {
			logger.warn("反向验证失败，未获取到GET请求的参数03.");
			return false;
		}
		// Concatenating with "" turns a missing key into the text "null", which is why that
		// literal is also rejected.
		String moduleId =param.get("moduleId")+"";
		if(StringUtils.isEmpty(moduleId)||"null".equals(moduleId)){
			logger.warn("反向验证失败，未获取到GET请求的参数moduleId.");
			return false;
		}

		// The whole parsed map, moduleId included, is forwarded as the permission parameters.
		return check(moduleId, param);
	}


	@Deprecated
	public boolean check(String moduleId, String objectId,String objectModule, String targetId, String targetModule, Map<String, Object> otherParams) {
		// Always denies without consulting any service.
		return false;
	}

	/**
	 *
	 * 查询与文件相关权限校验
	 *
	 * @param moduleId
	 *            入参，module的ID
	 * @param objectId
	 *            入参，objectId
	 * @param objectModule
	 *            入参，objectId对应的模块
	 * @param targetId
	 *            入参，targetId
	 * @param targetModule
	 *            入参，targetId对应的模块
	 * @param otherParams
	 *            入参 其它参数
	 * @see PermissionExternalRPCService#hasPermission(Map)
	 */
	public boolean check(Long appId,String moduleId, String objectId,String objectModule, String targetId, String targetModule, Map<String, Object> otherParams) {

		// All four object and target values are required; appId and moduleId are not checked here
		// and may be stored as null.
		if(StringUtils.isEmpty(objectId)||StringUtils.isEmpty(objectModule)||StringUtils.isEmpty(targetId)||StringUtils.isEmpty(targetModule)) {

			return false;

		}
		Map<String, Object> param = new HashMap<>();
		param.put("appId",appId);
		param.put("objectId", objectId);
		param.put("objectModule", objectModule);
		param.put("targetId", targetId);
		param.put("targetModule", targetModule);
		param.put("otherParams", otherParams);
		return check(moduleId, param);
	}

	/**
	 * 校验外部权限
	 *
	 * @param moduleId
	 * @param fileId
	 * @param refId
	 * @param currentEmployeeId
	 * @param otherParam
	 * @return
	 */
	public Map<FileOpType, Boolean> checkFileRight(final String moduleId, final Long fileId, final Long refId, final Long currentEmployeeId,
												   final Map<String, Object> otherParam) {
		//用来权限反向验证
		PermissionExternalRPCService permissionExternal = getPermissionExternalEbuilderform(moduleId);
		// The caller must handle null, which means either that no service exists for the module or
		// that the call failed.
		if (permissionExternal == null) {
			logger.warn("checkFileRight反向验证失败，对应模块未提供校验服务");
			return null;
		}
		logger.warn("checkFileRight反向验证开始，模块标识:{}", moduleId);
		try {
			Map<FileOpType, Boolean> hasPermission = permissionExternal.checkFileRight(fileId, refId, currentEmployeeId, otherParam);
			return hasPermission;
		} catch (Throwable e) {
			logger.error("checkFileRight反向验证开始异常", e);
		}
		return null;
	}

	/**
	 * 校验外部权限
	 *
	 * @param moduleId
	 *            模块标识
	 * @param param
	 *            相关参数
	 * @return 是否拥有权限 true：拥有权限；false：没有权限
	 */
	private boolean check(String moduleId, Map<String, Object> param) {

		// 用来权限反向验证
		PermissionExternalRPCService permissionExternal = getPermissionExternalEbuilderform(moduleId);
		if (permissionExternal == null) {
			logger.warn("check反向验证失败，对应模块未提供校验服务");
			return false;
		}
		logger.warn("check反向验证开始，模块标识:{}", moduleId);
		try {
			boolean hasPermission = permissionExternal.hasPermission(param);
			return hasPermission;
		} catch (Throwable e) {
			logger.error("check反向验证开始异常", e);
		}
		return false;
	}



	/**
	 * 表单
	 *
	 * @return
	 */
	private PermissionExternalRPCService getPermissionExternalEbuilderform(final String moduleId) {
		final Optional<EntityType> optional = Enums.getIfPresent(EntityType.class, moduleId);
		final EntityType moduleType = optional.orNull();
		// Only an exact, case-sensitive match on the ebuilderform name selects the service.
		if (EntityType.ebuilderform.name().equals(moduleId)) {
			return this.permissionExternalEbuilderform;
		}
		return null;
	}
}
