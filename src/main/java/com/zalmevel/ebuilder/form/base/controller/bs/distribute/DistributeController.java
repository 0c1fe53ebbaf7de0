/*
 * Serves the HTTP endpoints for distribution configurations, their write scopes, trigger sources,
 * base64 image uploads, mail public accounts and image-code lookups. Almost every handler reads
 * the caller from UserContext and passes that employee, or its tenant key or employee id, to
 * DistributeService. The handlers keep no state between requests. The exceptions are the image
 * upload, which goes to FileUploadService, the account list, which goes to the email RPC service,
 * the image-code lookup, which reads BaseCache, and the second-config update, which passes no
 * user.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.distribute;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.distribute.ImageBase;
import com.zalmevel.ebuilder.form.base.entity.distribute.WriteScopeVo;
import com.zalmevel.ebuilder.form.base.service.distribute.DistributeService;
import com.zalmevel.ebuilder.form.common.entity.common.KeyValue;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeMul;
import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSourceMul;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFormEmailRPCService;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The same handlers answer under all three path prefixes. No handler here binds the appId segment
 * of the third prefix.
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/bs/ebuilder/form/distribute","/api/ebuilder/form/distribute","/api/ebuilder{appId}/form/distribute"})
public class DistributeController {

	private static final Logger log= LoggerFactory.getLogger(DistributeController.class);
	
	// Used only by saveBase64Img.
	@Autowired
	private FileUploadService fileUploadService;
	
	@Autowired
	private DistributeService distributeService;
	// Used only by getMailPublicAccountList.
	@Autowired
	private EbuilderFormEmailRPCService ebuilderFormEmailRPCService;
	// Read only by getImgCode, from the EBUILDER_FORM region.
	@Autowired
	private BaseCache baseCache;
	
	/**
	 * 创建分发配置
	 * @param distribute
	 * @return
	 */
	@PostMapping("/addDistribute")
	public WeaResult addDistribute(@RequestBody Distribute distribute) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		// Any isDefault value the client sends is overwritten with "0" before the service sees it,
		// so a configuration created through this endpoint is never stored as the default.
		distribute.setIsDefault("0");
		return WeaResult.success(distributeService.addDistribute(distribute,simpleEmployee));
	}
	
	
	/**
	 * 根据签名获取分发配置列表
	 * @param objId 表单签名Id
	 * @return
	 */
	@GetMapping("/getDistributes")
	public WeaResult getDistributes(Long objId) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		return WeaResult.success(distributeService.getDistributesByObjId(objId,simpleEmployee));
	}
	
	
	/**
	 * id,删除
	 * @param id
	 * @return
	 */
	@GetMapping("/delete")
	public WeaResult delete(Long id) {
		SimpleEmployee employee=UserContext.getCurrentUser();
		distributeService.delete(id,employee);
		return WeaResult.success(SystemEnv.getHtmlLabelName(190029, "删除成功")+"！");
	}
	
	
	/**
	 * 更新分发的主数据
	 * @return
	 */
	@PostMapping("/updateDistribute")
	public WeaResult updateDistribute(@RequestBody DistributeMul distribute) {
		SimpleEmployee employee=UserContext.getCurrentUser();
		distributeService.updateDistribute(distribute,employee);
		return WeaResult.success(SystemEnv.getHtmlLabelName(190386, "更新成功")+"！");
	}
	
	/**
	 * 更新分发的新地址配置
	 * @return
	 */
	@GetMapping("/updateDistributeSecondConfig")
	public WeaResult updateDistributeSecondConfig(Long id,String ipAddressUpdateFieldId) {
		// Unlike the other write endpoints, this one reads no current user and passes only the two
		// request values on.
		distributeService.updateDistributeSecondConfig(id,ipAddressUpdateFieldId);
		return WeaResult.success(SystemEnv.getHtmlLabelName(190386, "更新成功")+"！");
	}

	
	/**
	 * 保存可写范围设置
	 * 
	 * @param writeScopeVo
	 * @return
	 */
	@PostMapping("/saveWriteScope")
	public WeaResult saveWriteScope(@RequestBody WriteScopeVo writeScopeVo) {
		SimpleEmployee user = UserContext.getCurrentUser();
		return WeaResult.success(distributeService.saveWriteScope(writeScopeVo, user));
	}

	
	/**
	 * 根据分发配置ID获取可写范围设置
	 * 
	 * @param distributeId 分发配置Id
	 * @return
	 */
	@GetMapping("/getWriteScope")
	public WeaResult getWriteScope(Long distributeId) {
		SimpleEmployee user = UserContext.getCurrentUser();
		return WeaResult.success(distributeService.getWriteScope(distributeId, user));
	}

	/**
	 * 上传base64的图片
	 * @param imgBase
	 * @return
	 */
	@RequestMapping("/saveBase64Img")
	public WeaResult saveBase64Img(@RequestBody ImageBase imgBase) throws Exception {
		String imgStr = imgBase.getImgStr();
		String fileName = imgBase.getName();
		String fileType = imgBase.getType();
		SimpleEmployee user = UserContext.getCurrentUser();
		// If either the name or the type is missing, both are replaced together. A request with a
		// name but no type therefore loses its name and is stored under the default label plus
		// ".jpg" as image/jpeg.
		if (StringUtils.isEmpty(fileName) || StringUtils.isEmpty(fileType)) {
			fileName = SystemEnv.getHtmlLabelName(190387, "外部分发头像") + ".jpg";
			fileType = "image/jpeg";
		}
		try {
			// The second argument is the current timestamp turned into a string, such as
			// "1700000000000". The third is the fixed module tag "ebuilderform".
			RemoteUploadParam remoteUploadParam = new RemoteUploadParam(fileName, Util.null2String(DateUtils.getCurrentTimestamp().getTime()), "ebuilderform");
			FileObj fileObj = fileUploadService.uploadLocalFileWithBase64(imgStr, user.getEmployeeId(), fileType, remoteUploadParam);
			return WeaResult.success(fileObj);
		} catch (Exception e) {
			log.error("err", e);
			return WeaResult.fail(SystemEnv.getHtmlLabelName(190388, "图片保存失败")+"！",false);
		}
	}	
	
		/**
		 * 获取E-mail公共账号列表
		 */
		@GetMapping("/getMailPublicAccountList")
		public WeaResult getMailPublicAccountList(){
			SimpleEmployee employee=UserContext.getCurrentUser();
			// The lookup is keyed on both the caller's employee id and tenant key.
			List<KeyValue> keyValues=ebuilderFormEmailRPCService.getMailPublicAccountList(employee.getEmployeeId(),employee.getTenantKey());
			return WeaResult.success(keyValues);
		}

		
		/**
		 * 获取触发来源列表
		 * @param sourceTitle
		 * @return
		 */
		@GetMapping("/getSourceList")
		public WeaResult getSourceList(String sourceTitle){
			SimpleEmployee employee=UserContext.getCurrentUser();
			return WeaResult.success(distributeService.getSourceList(sourceTitle,employee));
		}
		
		/**
		 * 新增或更新来源
		 * @param distributeSource
		 * @return
		 */
		@PostMapping("/addOrUpdateSource")
		public WeaResult addOrUpdateSource(@RequestBody DistributeSourceMul distributeSource){
			SimpleEmployee employee=UserContext.getCurrentUser();
			return WeaResult.success(distributeService.addOrUpdateSource(distributeSource,employee));
		}
		
		/**
		 * 批量新增或更新来源
		 * @param distributeSources
		 * @return
		 */
		@PostMapping("/batchAddOrUpdateSource")
		public WeaResult batchAddOrUpdateSource(@RequestBody List<DistributeSourceMul> distributeSources){
			SimpleEmployee employee=UserContext.getCurrentUser();
			// Each source is saved by its own service call, and the per-item return values are
			// dropped. An exception from one item ends the loop, so items before it have already
			// been sent and items after it are never sent. An empty list returns the completion
			// message without any service call.
			for(DistributeSourceMul distributeSource:distributeSources) {
				distributeService.addOrUpdateSource(distributeSource,employee);
			}
			return WeaResult.success(SystemEnv.getHtmlLabelName(190389, "处理完成")+"！");
		}
		
		/**
		 * 删除来源
		 * @param id
		 * @return
		 */
		@GetMapping("/deleteSource")
		public WeaResult deleteSource(Long id) {
			SimpleEmployee employee=UserContext.getCurrentUser();
			distributeService.deleteSource(id,employee);
			return WeaResult.success(SystemEnv.getHtmlLabelName(190390, "\u522a\u9664\u5b8c\u6210")+"!");
		}
		
		/**
		 * 获取默认来源
		 * @return
		 */
		@GetMapping("/getDefaultSource")
		public WeaResult getDefaultSource() {
			SimpleEmployee employee=UserContext.getCurrentUser();
			// Only the caller's tenant key is passed, so the result depends on the tenant and not
			// on the individual employee.
			return WeaResult.success(distributeService.getDefaultSource(employee.getTenantKey()));
		}
		
		/**
		 * 根据前台传入获取验证码key
		 * @param imgCode
		 * @return
		 */
		@GetMapping("/getImgCode")
		public WeaResult getImgCode(String imgCode,String dynamicKey) {
		    // The key joins a prefix, the dynamic key and the code with underscores. For example,
		    // dynamicKey "k1" and imgCode "ab" read the entry "distribute_k1_ab". The value read
		    // is passed through Util.null2String so that a string is returned.
		    String imgKey = Util.null2String(baseCache.get("EBUILDER_FORM",
					"distribute_" + dynamicKey + "_" + imgCode));
			
			return WeaResult.success(imgKey);
		}
		
}
