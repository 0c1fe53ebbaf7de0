/*
 * Copies and saves a view's code block, meaning its PC and mobile source JSON plus their compiled
 * text, to a remote code service and to the code block table. The entry points are
 * copyAsynchronousProcess and saveOrUpdateAsynchronousProcess. Both look up an app-level ecode
 * folder id through the cache. If one is found, they rename the embedded index file to
 * index-<viewId>-<terminal> and take the version 2 path, which updates that shared folder and
 * records code version 2. Otherwise they take the version 1 path, which creates or updates
 * per-view folders in tasks on the named thread pool and records code version 1. Within one call,
 * the pool tasks all write into the same EbCommonCodeBlock instance.
 */
package com.zalmevel.ebuilder.form.view.codeblock.utils;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EcodeRPCService;
import com.zalmevel.ebuilder.form.view.codeblock.cache.EbCommonAppEcodeCache;
import com.zalmevel.ebuilder.form.view.codeblock.dao.EbCommonCodeBlockDao;
import com.zalmevel.ebuilder.form.view.codeblock.dto.EbCommonCodeBlockDto;
import com.zalmevel.ebuilder.form.view.codeblock.entity.EbCommonCodeBlock;
import com.zalmevel.ecode.api.dto.AppBindDto;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only fields are injected services and constants; each flow carries its
 * per-call data in an EbCommonCodeBlockDto.
 */
@Component
public class EbCommonCodeBlockUtil {
	
    @Autowired
    private EbCommonCodeBlockDao codeBlockDao;
    
    @Autowired
    private EbCommonAppEcodeCache ebCommonappEcodeCache;
    
    @Autowired
    private EcodeRPCService ecodeRPCService;
    
    @Autowired
    private AppRestRPCService appRestRPCService;
    
    private static final Logger log = LoggerFactory.getLogger(EbCommonCodeBlockUtil.class);

    
    /**
     * Key passed to EbuilderFormThreadPoolConfig to pick the pool that runs the version 1 tasks.
     */
    private static final String POOLNAME = "codeBlockThreadPool";
    /**
     * Latch count of 2, one per terminal (PC and mobile), awaited for at most 8 seconds by the
     * version 1 flows.
     */
    private static int COUNTDOWNLATCHSIZE = 2;
    
    /**
     * Returns a new helper each call, bound to the named pool. Callers add runnables with
     * addRunnableFuture and then start them with doAll.
     */
    public CompletableFutureUtil<Void> buildCompletableFuture() {
		Executor executor = EbuilderFormThreadPoolConfig.getThreadPool(POOLNAME);
		CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil<>(executor);
		return completableFutureUtil;
	}
    
    /**
     * Looks for conditions like if ('101' == props.match.params.viewId). If several match, the
     * last one's number wins. Every occurrence of that number's text in the code is then replaced,
     * so with newViewId 202 each "101" becomes "202", not only the one in the condition.
     */
    public String replaceCodeProcess(String code, Long newViewId) {
		log.info("处理源码,code: {}", code);
		// -1 marks that no condition matched, in which case the code is returned unchanged.
		Long oldViewId = -1L;
		String patternText = "if\\s*\\(\\s*'(\\d+)'\\s*==\\s*props\\.match\\.params\\.viewId\\s*\\)";
		Pattern pattern = Pattern.compile(patternText);
		Matcher matcher = pattern.matcher(code);
		while (matcher.find()) {
			String group = matcher.group();
			// "if ('" is 5 characters, so beginIndex is the first digit. endIndex is measured from
			// that point, which makes the substring below exactly the quoted digits.
			int beginIndex = group.indexOf("if ('") + 5;
			int endIndex = group.substring(beginIndex).indexOf("' == props.match.params.viewId");
			oldViewId = Util.getLongValue(group.substring(beginIndex, beginIndex + endIndex));
		}
		if (oldViewId != -1L) {
			code = code.replace(Util.null2String(oldViewId), Util.null2String(newViewId));
		}
		return code;
    }
    
    /**
	 * 异步复制流程
	 */
    public void copyAsynchronousProcess(EbCommonCodeBlock oldViewCodeInfo, EbCommonCodeBlock newViewCodeInfo, Obj obj,
			Long newViewId, List newList, String viewType, SimpleEmployee employee, Long appId) {
		// Each of the four texts is null-normalised by Util.null2String before the old view id is
		// rewritten to the new one, so the steps below receive the normalised text.
		String eCode = replaceCodeProcess(Util.null2String(oldViewCodeInfo.getViewCode()),newViewId);
		String mobileCode = replaceCodeProcess(Util.null2String(oldViewCodeInfo.getMobileCode()),newViewId);
		String compilePCCode = replaceCodeProcess(Util.null2String(oldViewCodeInfo.getViewEcode()),newViewId);
		String compileMobileCode = replaceCodeProcess(Util.null2String(oldViewCodeInfo.getMobileEcode()),newViewId);
		
		int tableViewType = checkTableType(viewType);
		boolean mergAppEcode = false;
		
		String codeMergeFileNamePC = getCodeMergeFileName(newViewId, "PC");
		String codeMergeFileNameMOBILE = getCodeMergeFileName(newViewId, "MOBILE");

		// Prefers the app entity, which also carries the ecode version. If no entity comes back,
		// only the folder id is looked up, a null id becomes -1, and ecodeVersion stays 0.
		AppEntity appEntity = ebCommonappEcodeCache.getOrCreateEcodeIdAndReturnApp(appId, employee.getEmployeeId(),
				employee.getTenantKey());
		Long appEcodeId = -1L; 
		Integer ecodeVersion = 0;
        if (Util.isNotEmpty(appEntity)) {
        	appEcodeId = appEntity.getEcodeId();
        	ecodeVersion = appEntity.getEcodeVersion();
        } else {
        	appEcodeId = Optional.ofNullable(ebCommonappEcodeCache.getAppEcodeIdByAppId(appId, employee.getEmployeeId(), employee.getTenantKey())).orElse(-1L);
        }
        //老代码
        if (appEcodeId == null || appEcodeId == -1) {
        }else {
        	//新代码 名称替换
    		eCode = codeMergeFileNameReplace(eCode,codeMergeFileNamePC);
    		// The file names differ per terminal, for example index-202-PC and index-202-MOBILE.
    		// This keeps the PC and mobile files apart in the single app folder that version 2
    		// writes to.
    		mobileCode = codeMergeFileNameReplace(mobileCode,codeMergeFileNameMOBILE);
    		compilePCCode = codeMergeFileNameReplace(compilePCCode,codeMergeFileNamePC);
    		compileMobileCode = codeMergeFileNameReplace(compileMobileCode,codeMergeFileNameMOBILE);
        	mergAppEcode = true;
		}
        
        // The DTO carries the rewritten texts, the app folder id and the version to the copy step.
        // Move is false here.
        EbCommonCodeBlockDto codeBlockDto = new EbCommonCodeBlockDto(oldViewCodeInfo, newViewCodeInfo, newViewId, employee, appId, newList, obj);
        codeBlockDto.setMove(false);
        codeBlockDto.seteCode(eCode);
        codeBlockDto.setMobileCode(mobileCode);
        codeBlockDto.setAppEcodeId(appEcodeId);
        codeBlockDto.setCompileCode(compilePCCode);
        codeBlockDto.setCompileMobileCode(compileMobileCode);
        codeBlockDto.setTableViewType(tableViewType);
        codeBlockDto.setEcodeVersion(ecodeVersion);
        // Both copy steps fill newViewCodeInfo in place through the DTO, so the caller's object
        // holds the result once this returns.
        if(!mergAppEcode) {
        	this.copyProcessVersion1(codeBlockDto);
        }else {
        	this.copyProcessVersion2(codeBlockDto);
        }
		newViewCodeInfo = codeBlockDto.getNewCodeBlock();
	}
	
	/**
	 * Every input, "tableView" or otherwise, yields 0. A null argument throws NullPointerException
	 * from the string switch.
	 */
	public int checkTableType(String tableType) {
		int type = 0;
		switch (tableType) {
		case "tableView":
			type = 0;
			break;
		default:
			break;
		}
		return type;
	}
	
	/**
	 * 是否存在任意一端代码
	 */
	public boolean isExistCode(EbCommonCodeBlock codeBlock) {
		// True when the block is non-empty and at least one terminal has both its source and its
		// compiled text non-empty. For example, viewCode and viewEcode both present with no mobile
		// code returns true.
		return (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(codeBlock)
				&& com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(codeBlock.getViewCode())
				&& com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(codeBlock.getViewEcode()))
				|| (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(codeBlock)
						&& com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(codeBlock.getMobileCode())
						&& com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(codeBlock.getMobileEcode()));
	}

	/**
	 * Reads the "js" object from the source JSON and Base64-encodes its content and
	 * compiledContent as UTF-8. For example, {"js":{"content":"a"}} gives content "YQ==". The file
	 * is named index-<viewId>-<terminal> with extension .js, and its state is copied from the same
	 * object. Empty input returns a blank CodeDto.
	 */
	public CodeDto getJsCodeDto(String eCode, Long viewId, String terminalType) {
		if (Util.isEmpty(eCode)) {
			return new CodeDto();
		}
		Map<String, Object> eCodeMap = new HashMap<>();
		Map<String, Object> jsCodeMap = new HashMap<>();
		try {
			eCodeMap = JSONUtil.parse(eCode, Map.class);
			jsCodeMap = (Map<String, Object>) eCodeMap.get("js");
		} catch (Exception e) {
			// A parse failure is only logged, and the encoding below then reads from the empty
			// maps created before the try.
			log.error("源码为空或者参数异常,viewId:" + viewId, e);
		}
		String jsContent = Base64.getEncoder()
				.encodeToString(Util.null2String(jsCodeMap.get("content")).getBytes(StandardCharsets.UTF_8));
		String jsCompiledContent = Base64.getEncoder()
				.encodeToString(Util.null2String(jsCodeMap.get("compiledContent")).getBytes(StandardCharsets.UTF_8));
		CodeDto js = new CodeDto(jsContent, jsCompiledContent, ".js");
		String codeMergeFileName = getCodeMergeFileName(viewId, terminalType);
		js.setState(Util.null2String(jsCodeMap.get("state")));
		js.setName(codeMergeFileName);
		return js;
	}

	/**
	 * Same steps as getJsCodeDto, but reads the "css" object and sets the extension to .css. Both
	 * helpers give the same name for the same view and terminal, so the js and css files pair up.
	 */
	public CodeDto getCssCodeDto(String eCode, Long viewId, String terminalType) {
		if (Util.isEmpty(eCode)) {
			return new CodeDto();
		}
		Map<String, Object> eCodeMap = new HashMap<>();
		Map<String, Object> cssCodeMap = new HashMap<>();
		try {
			eCodeMap = JSONUtil.parse(eCode, Map.class);
			cssCodeMap = (Map<String, Object>) eCodeMap.get("css");
		} catch (Exception e) {
			log.error("源码为空或者参数异常,viewId:" + viewId, e);
		}
		String cssContent = Base64.getEncoder()
				.encodeToString(com.zalmevel.ebuilder.form.common.utils.Util.null2String(cssCodeMap.get("content")).getBytes(StandardCharsets.UTF_8));
		String cssCompiledContent = Base64.getEncoder().encodeToString(
				com.zalmevel.ebuilder.form.common.utils.Util.null2String(cssCodeMap.get("compiledContent")).getBytes(StandardCharsets.UTF_8));
		CodeDto css = new CodeDto(cssContent, cssCompiledContent, ".css");
		String codeMergeFileName = getCodeMergeFileName(viewId, terminalType);
		css.setState(com.zalmevel.ebuilder.form.common.utils.Util.null2String(cssCodeMap.get("state")));
		css.setName(codeMergeFileName);
		return css;
	}

	/**
	 * Builds a folder of type "F" named viewName. It holds the source JSON, has the js and css
	 * files as children, and is bound to the object's id and name; creating it returns the new
	 * folder id. Any exception is logged, and an exception or an empty id both yield -1, which
	 * callers treat as "no folder".
	 */
	public Long getEcodeIdByCreateEcode(Obj obj, String viewName, String eCode,
			CodeDto js, CodeDto css, SimpleEmployee employee) {
		Long ecodeId = -1L;
		try {
			log.info("ecodeRemoteService.create start, startTime:{}", DateUtils.getCurrentTimestamp());
			String type = "F";
			FolderDto app = new FolderDto(viewName, type, eCode);
			app.setChildCodes(Arrays.asList(js, css));
			app.setTenantKey(employee.getTenantKey());
			app.setCreator(employee.getId());
			AppBindDto appBindDto = new AppBindDto();
			appBindDto.setBindMiddleValue(StringUtils.toString(obj.getId()));
			appBindDto.setBindValue(StringUtils.toString(obj.getId()));
			appBindDto.setBindName(obj.getObjName());
			app.setAppBindDto(appBindDto);

			ecodeId = ecodeRPCService.create(app);
			log.info("ecodeRemoteService.create end, endTime:{}", DateUtils.getCurrentTimestamp());
		} catch (Exception e) {
			log.error("getEcodeIdByCreateEcode exception{}:", e);
		}
		return com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(ecodeId) ? ecodeId : -1L;
	}

	/**
	 * Replaces the code JSON and child files of an existing folder and sets the release flag "y".
	 * Exceptions are logged and not rethrown, so a failed update leaves the caller's flow running
	 * as if it succeeded.
	 */
	public void updateEcode(Long ecodeId, String eCode,CodeDto js, CodeDto css, SimpleEmployee employee) {
		try {
			log.info("ecodeRemoteService.update start, startTime:{}", DateUtils.getCurrentTimestamp());
			FolderDto appNew = new FolderDto(ecodeId);
			appNew.setCodeJson(eCode);
			appNew.setChildCodes(Arrays.asList(js, css));
			appNew.setTenantKey(employee.getTenantKey());
			appNew.setCreator(employee.getId());
			appNew.setReleaseFlag("y");
			ecodeRPCService.update(appNew);
			log.info("ecodeRemoteService.update appNew:{}", JSONUtil.stringify(appNew));
			log.info("ecodeRemoteService.update end, endTime:{}", DateUtils.getCurrentTimestamp());
		} catch (Exception e) {
			log.error("updateEcode exception{}:", e);
		}
	}

	/**
	 * Same request as updateEcode but sent through updateSimpleReactApp. It is used only when the
	 * app's ecode version is 3, and errors are swallowed the same way.
	 */
	public void updateEcodeByEcodeVersion(Long ecodeId, String eCode,CodeDto js, CodeDto css, SimpleEmployee employee) {
		try {
			log.info("ecodeRemoteService.update start, startTime:{}", DateUtils.getCurrentTimestamp());
			FolderDto appNew = new FolderDto(ecodeId);
			appNew.setCodeJson(eCode);
			appNew.setChildCodes(Arrays.asList(js, css));
			appNew.setTenantKey(employee.getTenantKey());
			appNew.setCreator(employee.getId());
			appNew.setReleaseFlag("y");
			ecodeRPCService.updateSimpleReactApp(appNew);
			log.info("ecodeRemoteService.update appNew:{}", JSONUtil.stringify(appNew));
			log.info("ecodeRemoteService.update end, endTime:{}", DateUtils.getCurrentTimestamp());
		} catch (Exception e) {
			log.error("updateEcode exception{}:", e);
		}
	}

	/**
	 * Three literal replacements. The templates hold \" sequences, so they match script text that
	 * is escaped inside a JSON string, and ${appId} is matched as plain text. With fileName
	 * index-202-PC, "index.js" becomes "index-202-PC.js" in the export and require lines, and
	 * "name":"index" becomes "name":"index-202-PC".
	 */
	public String codeMergeFileNameReplace(String code, String fileName) {
		String exportTemplate = "window.weappEcodesdk.jsonp.export(\\\"${appId}\\\", \\\"index.js\\\", function";
		code = code.replace(exportTemplate, exportTemplate.replace("index", fileName));

		String bindTemplate = "window.weappEcodesdk.jsonp.require.bind(null, \\\"${appId}\\\", \\\"index.js\\\");";
		code = code.replace(bindTemplate, bindTemplate.replace("index", fileName));
		
		code = code.replace("\"name\":\"index\"", "\"name\":\""+fileName+"\"");
		
		return code;
	}
	
	/**
	 * Replaces any earlier generated name of the form index-<digits>-<terminal>. For example, with
	 * terminal PC, index-101-PC becomes fileName. This lets code saved under another view id take
	 * on this view's name.
	 */
	public String codeMergeFileNameReplace(String code,String fileName,String terminalType) {
		String dynamicPartPattern = "index-[0-9]+-"+terminalType;
        String replacement = fileName;
        // 编译正则表达式
        Pattern pattern = Pattern.compile(dynamicPartPattern);
        // 替换匹配的部分
        Matcher matcher = pattern.matcher(code);
        code = matcher.replaceAll(replacement);
        
		codeFileNameReplace(code,fileName);
		return code;
	}
	
	/**
	 * Renames only the exact "name":"<oldFileName>" pair and returns that result.
	 */
	public String codeFileNameReplace(String code,String oldFileName,String fileName) {
		code = code.replace("\"name\":\""+ oldFileName +"\"", "\"name\":\""+fileName+"\"");
		codeFileNameReplace(code,fileName);
    	return code;
    }
	
	/**
	 * Rewrites the value of every "name" key that is directly followed by "state". The lazy group
	 * stops at the first ","state", so {"name":"a","state":"x"} becomes
	 * {"name":"index-5-PC","state":"x"}. fileName is used as a replaceAll replacement, so a '$' or
	 * '\' in it would be read as a group reference or an escape.
	 */
	public String codeFileNameReplace(String code,String fileName) {
		String dynamicPartPattern = "\"name\":\"(.*?)\",\"state\"";
        String replacement = "\"name\":\""+fileName+"\",\"state\"";
        Pattern pattern = Pattern.compile(dynamicPartPattern);
        Matcher matcher = pattern.matcher(code);
        code = matcher.replaceAll(replacement);
    	return code;
    }
	
    /**
     * For example, (202, "PC") gives "index-202-PC". A null viewId gives "index-null-PC" through
     * string concatenation.
     */
    public String getCodeMergeFileName(Long viewId,String terminalType) {
    	return "index-"+viewId+"-"+terminalType;
    }

	/**
	 * Copies a view with separate folders per terminal. Two pool tasks each create a folder for
	 * one terminal, naming it after the list, and a third task fills the new block's id, view and
	 * audit fields with code version 1. All three write into the same newViewCodeInfo. A terminal
	 * with no code gets ecode id -1 instead of a folder.
	 */
	public void copyProcessVersion1(EbCommonCodeBlockDto codeBlockDto) {
		EbCommonCodeBlock codeBlock = codeBlockDto.getCodeBlock();
		EbCommonCodeBlock newViewCodeInfo = codeBlockDto.getNewCodeBlock();
		newViewCodeInfo.setAppId(codeBlockDto.getAppId());
		Obj obj = codeBlockDto.getObj();
		Long newViewId = codeBlockDto.getNewViewId();
		List newList = codeBlockDto.getList();
		SimpleEmployee employee = codeBlockDto.getEmployee();
		String eCode = codeBlockDto.geteCode();
		String mobileCode = codeBlockDto.getMobileCode();
		int tableViewType = codeBlockDto.getTableViewType();
		
        CompletableFutureUtil<Void> completableFutureUtil = this.buildCompletableFuture();
        CountDownLatch countDownLatch = new CountDownLatch(COUNTDOWNLATCHSIZE);
        
        completableFutureUtil.addRunnableFuture(() -> {
			if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(eCode)) {
    			CodeDto js = this.getJsCodeDto(eCode, newViewId, "PC");
    			CodeDto css = this.getCssCodeDto(eCode, newViewId, "PC");
				newViewCodeInfo.setEcodeId(this.getEcodeIdByCreateEcode(obj, newList.getName(), eCode, js, css, employee));
				countDownLatch.countDown();
			} else {
				newViewCodeInfo.setEcodeId(-1L);
			}
		});
        completableFutureUtil.addRunnableFuture(() -> {
			if (com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(mobileCode)) {
    			CodeDto js = this.getJsCodeDto(mobileCode, newViewId, "MOBILE");
    			CodeDto css = this.getCssCodeDto(mobileCode, newViewId, "MOBILE");
				newViewCodeInfo.setMobileEcodeId(this.getEcodeIdByCreateEcode(obj, newList.getName(), mobileCode, js, css, employee));
				countDownLatch.countDown();
			} else {
				newViewCodeInfo.setMobileEcodeId(-1L);
			}
		});
        completableFutureUtil.addRunnableFuture(() -> {
			newViewCodeInfo.setId(IdGenerator.generate());
			newViewCodeInfo.setViewId(newViewId);
			newViewCodeInfo.setViewType(tableViewType);
			newViewCodeInfo.setViewCode(eCode);
			newViewCodeInfo.setMobileCode(mobileCode);
			newViewCodeInfo.setCreator(employee.getId());
			newViewCodeInfo.setCreateTime(new Timestamp(System.currentTimeMillis()));
			newViewCodeInfo.setUpdateTime(new Timestamp(System.currentTimeMillis()));
			newViewCodeInfo.setDeleteType(0);
			newViewCodeInfo.setTenantKey(employee.getTenantKey());
			newViewCodeInfo.setCodeVersion(1);
		});
        completableFutureUtil.doAll();
		try {
			// Waits for the creating tasks to count down, up to 8 seconds. An interrupt is logged
			// and the method returns normally.
			countDownLatch.await(8, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error("等待rpc.EcodeService.create超过{}秒，已超时", 8, e);
		}
	}
	/**
	 * Copies a view into the shared app folder instead of creating per-view folders. The steps run
	 * in order on the calling thread: PC code, if present, updates the app folder, then mobile
	 * code does the same. After that the new block is filled with the source and compiled text and
	 * code version 2.
	 */
	public void copyProcessVersion2(EbCommonCodeBlockDto codeBlockDto) {
		Long newViewId = codeBlockDto.getNewViewId();
		EbCommonCodeBlock newViewCodeInfo = codeBlockDto.getNewCodeBlock();
		newViewCodeInfo.setAppId(codeBlockDto.getAppId());
		newViewCodeInfo.setAppEcodeId(codeBlockDto.getAppEcodeId());
		List newList = codeBlockDto.getList();
		SimpleEmployee employee = codeBlockDto.getEmployee();
		String eCode = codeBlockDto.geteCode();
		String mobileCode = codeBlockDto.getMobileCode();
		Long appEcodeId = codeBlockDto.getAppEcodeId();
		int tableViewType = codeBlockDto.getTableViewType();
		// Version 3 switches both updates to updateEcodeVersion followed by updateSimpleReactApp.
		// A null version counts as not 3.
		boolean isNewVersion = Util.isNotEmpty(codeBlockDto.getEcodeVersion()) && codeBlockDto.getEcodeVersion().intValue() == 3; 
		
        // The CodeDtos are built even for empty code; they are simply not sent when the matching
        // check below is false.
        CodeDto pcJs = this.getJsCodeDto(eCode, newViewId, "PC");
        CodeDto pcCss = this.getCssCodeDto(eCode, newViewId, "PC");
        CodeDto mobileJs = this.getJsCodeDto(mobileCode, newViewId, "MOBILE");
        CodeDto mobileCss = this.getCssCodeDto(mobileCode, newViewId, "MOBILE");
        if (Util.isNotEmpty(eCode)) {
        	if(isNewVersion) {
        		// This runs once per terminal that has code, so the version is updated twice when
        		// both PC and mobile code exist.
        		appRestRPCService.updateEcodeVersion(codeBlockDto.getAppId(), employee.getTenantKey());
        		this.updateEcodeByEcodeVersion(appEcodeId, eCode, pcJs, pcCss, employee);
        	}else {
        		this.updateEcode(appEcodeId, eCode, pcJs, pcCss, employee);
        	}
        }
        if (Util.isNotEmpty(mobileCode)) {
        	if(isNewVersion) {
        		appRestRPCService.updateEcodeVersion(codeBlockDto.getAppId(), employee.getTenantKey());
        		this.updateEcodeByEcodeVersion(appEcodeId, mobileCode, mobileJs, mobileCss, employee);
        	}else {
        		this.updateEcode(appEcodeId, mobileCode, mobileJs, mobileCss, employee);
        	}
        }

        newViewCodeInfo.setId(IdGenerator.generate());
        newViewCodeInfo.setViewId(newViewId);
        newViewCodeInfo.setViewType(tableViewType);
        newViewCodeInfo.setViewCode(eCode);
        newViewCodeInfo.setMobileCode(mobileCode);
        newViewCodeInfo.setViewEcode(codeBlockDto.getCompileCode());
        newViewCodeInfo.setMobileEcode(codeBlockDto.getCompileMobileCode());
        newViewCodeInfo.setCreator(employee.getId());
        newViewCodeInfo.setCreateTime(new Timestamp(System.currentTimeMillis()));
        newViewCodeInfo.setUpdateTime(new Timestamp(System.currentTimeMillis()));
        newViewCodeInfo.setDeleteType(0);
        newViewCodeInfo.setTenantKey(employee.getTenantKey());
        newViewCodeInfo.setCodeVersion(2);
	}

	/**
	 * Deletes one file, identified by name and extension, from the folder appEcodeId. There is no
	 * try here, so any exception from the call reaches the caller.
	 */
	public void deleteCode(String codeName, Long appEcodeId, String tenantKey, Long creator,String extension) {
    	CodeDto codeDto = new CodeDto();
    	codeDto.setName(codeName);
    	codeDto.setExtension(extension);
    	codeDto.setRootFolderId(appEcodeId);
    	codeDto.setTenantKey(tenantKey);
    	codeDto.setCreator(creator);
    	ecodeRPCService.deleteCode(codeDto);
    }
    
	/**
	 * 保存或者更新源码
	 */
	public void saveOrUpdateAsynchronousProcess(EbCommonCodeBlockDto codeBlockDto) {
		// Entry point for saving a view's code. It normalises the four texts, looks up the app
		// folder as the copy flow does, renames the embedded files when a folder id exists, and
		// stores the results in the DTO. The version 1 or version 2 save then reads them from
		// there.
		EbCommonCodeBlock codeBlock = codeBlockDto.getCodeBlock();
		Long viewId = codeBlockDto.getViewId();
		SimpleEmployee employee = codeBlockDto.getEmployee();
		Long appId = codeBlockDto.getAppId();
		
		String orgPCCode = Util.null2String(codeBlock.getViewCode());
		String orgMobileCode = Util.null2String(codeBlock.getMobileCode());
		String compilePCCode = Util.null2String(codeBlock.getViewEcode());
		String compileMobileCode = Util.null2String(codeBlock.getMobileEcode());
		boolean mergAppEcode = false;

		// These produce the same strings as getCodeMergeFileName(viewId, "PC") and
		// getCodeMergeFileName(viewId, "MOBILE").
		String codeMergeFileNamePC = new StringBuilder().append("index").append("-").append(viewId).append("-").append("PC")
				.toString();
		String codeMergeFileNameMOBILE = new StringBuilder().append("index").append("-").append(viewId).append("-").append("MOBILE")
				.toString();
		AppEntity appEntity = ebCommonappEcodeCache.getOrCreateEcodeIdAndReturnApp(appId, employee.getEmployeeId(),
				employee.getTenantKey());
		Long appEcodeId = -1L;
		Integer ecodeVersion = 0;
		if (Util.isNotEmpty(appEntity)) {
			appEcodeId = appEntity.getEcodeId();
			ecodeVersion = appEntity.getEcodeVersion();
		} else {
			appEcodeId = Optional.ofNullable(ebCommonappEcodeCache.getAppEcodeIdByAppId(appId, employee.getEmployeeId(), employee.getTenantKey())).orElse(-1L);
		}
		if (appEcodeId == null || appEcodeId == -1) {
		} else {
			// 新代码 名称替换
			orgPCCode = codeMergeFileNameReplace(orgPCCode, codeMergeFileNamePC);
			orgMobileCode = codeMergeFileNameReplace(orgMobileCode, codeMergeFileNameMOBILE);
			compilePCCode = codeMergeFileNameReplace(compilePCCode, codeMergeFileNamePC);
			compileMobileCode = codeMergeFileNameReplace(compileMobileCode, codeMergeFileNameMOBILE);
			mergAppEcode = true;
		}
		// These setters overwrite the DTO's texts, which the save step below reads instead of the
		// block's own fields.
		codeBlockDto.seteCode(orgPCCode);
		codeBlockDto.setMobileCode(orgMobileCode);
		codeBlockDto.setCompileCode(compilePCCode);
		codeBlockDto.setCompileMobileCode(compileMobileCode);
		codeBlockDto.setAppEcodeId(appEcodeId);
		codeBlockDto.setEcodeVersion(ecodeVersion);
		if (!mergAppEcode) {
			this.saveOrUpdateProcessVersion1(codeBlockDto);
		} else {
			this.saveOrUpdateProcessVersion2(codeBlockDto);
		}
	}

	/**
	 * 保存或者更新源码流程
	 */
	private void saveOrUpdateProcessVersion1(EbCommonCodeBlockDto codeBlockDto) {
		// Saves with per-view folders and code version 1. An empty original-block map on a
		// non-move save counts as a new record: folders are created for both terminals and the row
		// is inserted. Otherwise each terminal updates its folder if it is confirmed to exist, or
		// creates a new one and stores its id, and the row is updated.
		EbCommonCodeBlock codeBlock = codeBlockDto.getCodeBlock();
		codeBlock.setAppId(codeBlockDto.getAppId());
		codeBlock.setCodeVersion(1);
		Long viewId = codeBlockDto.getViewId();
		String viewName = codeBlockDto.getViewName();
		Obj obj = codeBlockDto.getObj();
		Map<Long, EbCommonCodeBlock> orgCodeBlockMap = codeBlockDto.getOrgCodeBlockMap();
		SimpleEmployee employee = codeBlockDto.getEmployee();
		String eCode = codeBlockDto.geteCode();
		String mobileCode = codeBlockDto.getMobileCode();
		// Null or empty ids become -1, which isNotNull rejects without a remote query.
		Long ecodeId = Util.isNotEmpty(codeBlock.getEcodeId()) ? codeBlock.getEcodeId() : -1L;
		Long mobileEcodeId = Util.isNotEmpty(codeBlock.getMobileEcodeId()) ? codeBlock.getMobileEcodeId() : -1L;
		// These query objects are used only by isNotNull to check that the stored folders still
		// exist.
		FolderDto queryObj = new FolderDto();
		queryObj.setId(ecodeId);
		queryObj.setCreator(employee.getId());
		queryObj.setTenantKey(employee.getTenantKey());
        FolderDto mobileQueryObj = new FolderDto();
        mobileQueryObj.setId(mobileEcodeId);
        mobileQueryObj.setCreator(employee.getId());
        mobileQueryObj.setTenantKey(employee.getTenantKey());
        
        CodeDto js = this.getJsCodeDto(eCode, viewId, "PC");
        CodeDto css = this.getCssCodeDto(eCode, viewId, "PC");
        CodeDto mobileJs = this.getJsCodeDto(mobileCode, viewId, "MOBILE");
        CodeDto mobileCss = this.getCssCodeDto(mobileCode, viewId, "MOBILE");
        
        // Existence is checked on the calling thread before any task is queued. Each check costs
        // one query call unless the id is -1 or 0.
        boolean ecodeIdIsNotNull = isNotNull(ecodeId, queryObj);
        boolean mobileEcodeIdIsNotNull = isNotNull(mobileEcodeId, mobileQueryObj);
        CountDownLatch countDownLatch = new CountDownLatch(COUNTDOWNLATCHSIZE);
        CompletableFutureUtil<Void> completableFutureUtil = this.buildCompletableFuture();
		// Insert is chosen only when there are no original blocks and this is not a move; every
		// other case updates the existing row.
		if (!Util.isNotEmpty(orgCodeBlockMap) && !codeBlockDto.getMove()) {
			completableFutureUtil.addRunnableFuture(() -> {
				codeBlock.setEcodeId(this.getEcodeIdByCreateEcode(obj, viewName, eCode, js, css, employee));
				countDownLatch.countDown();
			});
			completableFutureUtil.addRunnableFuture(() -> {
				codeBlock.setMobileEcodeId(
						this.getEcodeIdByCreateEcode(obj, viewName, mobileCode, mobileJs, mobileCss, employee));
				countDownLatch.countDown();
			});
			completableFutureUtil.addRunnableFuture(() -> {
				codeBlock.setCreator(employee.getId());
				codeBlock.setCreateTime(new Timestamp(System.currentTimeMillis()));
				codeBlock.setDeleteType(0);
				codeBlock.setViewId(viewId);
				codeBlock.setTenantKey(employee.getTenantKey());
			});
			completableFutureUtil.doAll();
			codeBlockDao.insertCodeBlockInfo(codeBlock);
		} else {
			completableFutureUtil.addRunnableFuture(() -> {
				// An id must both be set and be confirmed by the remote query before the folder is
				// updated in place. A stale id leads to creating a new folder, whose id replaces
				// it.
				if (ecodeIdIsNotNull && ecodeId != -1L) {
					this.updateEcode(ecodeId, eCode, js, css, employee);
				} else {
					codeBlock.setEcodeId(
							this.getEcodeIdByCreateEcode(obj, viewName, eCode, js, css, employee));
					countDownLatch.countDown();
				}
			});
			completableFutureUtil.addRunnableFuture(() -> {
				if (mobileEcodeIdIsNotNull && mobileEcodeId != -1L) {
					this.updateEcode(mobileEcodeId, mobileCode,
							mobileJs, mobileCss, employee);
				} else {
					codeBlock.setMobileEcodeId(
							this.getEcodeIdByCreateEcode(obj, viewName, mobileCode, mobileJs, mobileCss, employee));
					countDownLatch.countDown();
				}
			});
			completableFutureUtil.doAll();
			codeBlock.setUpdateTime(new Timestamp(System.currentTimeMillis()));
			codeBlockDao.updateCodeBlockInfo(codeBlock);
		}
		try {
			countDownLatch.await(8, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			log.error("等待rpc.EcodeService.create超过{}秒，已超时", 8, e);
		}
	}

	/**
	 * Saves with the shared app folder and code version 2. Each terminal that has code updates
	 * appEcodeId in order on the calling thread, using the version 3 route when it applies. The
	 * row then stores the source and compiled text directly.
	 */
	private void saveOrUpdateProcessVersion2(EbCommonCodeBlockDto codeBlockDto) {
		EbCommonCodeBlock codeBlock = codeBlockDto.getCodeBlock();
		codeBlock.setAppId(codeBlockDto.getAppId());
		codeBlock.setCodeVersion(2);
		Long viewId = codeBlockDto.getViewId();
		Map<Long, EbCommonCodeBlock> orgCodeBlockMap = codeBlockDto.getOrgCodeBlockMap();
		Long appEcodeId = codeBlockDto.getAppEcodeId();
		SimpleEmployee employee = codeBlockDto.getEmployee();
		String eCode = codeBlockDto.geteCode();
		String mobileCode = codeBlockDto.getMobileCode();
		boolean isNewVersion = Util.isNotEmpty(codeBlockDto.getEcodeVersion()) && codeBlockDto.getEcodeVersion().intValue() == 3; 
		
        boolean isExistEcode = Util.isNotEmpty(eCode);
		boolean isExistMobilecode = Util.isNotEmpty(mobileCode);
		
        CodeDto js = this.getJsCodeDto(eCode, viewId, "PC");
        CodeDto css = this.getCssCodeDto(eCode, viewId, "PC");
        CodeDto mobileJs = this.getJsCodeDto(mobileCode, viewId, "MOBILE");
        CodeDto mobileCss = this.getCssCodeDto(mobileCode, viewId, "MOBILE");
        CompletableFutureUtil<Void> completableFutureUtil = this.buildCompletableFuture();
		if (isExistEcode) {
			if(isNewVersion) {
        		appRestRPCService.updateEcodeVersion(codeBlockDto.getAppId(), employee.getTenantKey());
        		this.updateEcodeByEcodeVersion(appEcodeId, eCode, js, css, employee);
        	}else {
        		this.updateEcode(appEcodeId, eCode, js, css, employee);
        	}
		}
		if (isExistMobilecode) {
			if(isNewVersion) {
        		appRestRPCService.updateEcodeVersion(codeBlockDto.getAppId(), employee.getTenantKey());
        		this.updateEcodeByEcodeVersion(appEcodeId, mobileCode, mobileJs, mobileCss, employee);
        	}else {
        		this.updateEcode(appEcodeId, mobileCode, mobileJs, mobileCss, employee);
        	}
		}	
		
		// Same insert-or-update rule as version 1.
		if (!Util.isNotEmpty(orgCodeBlockMap) && !codeBlockDto.getMove()) {
			codeBlock.setCreator(employee.getId());
			codeBlock.setCreateTime(DateUtils.getCurrentTimestamp());
			codeBlock.setUpdateTime(DateUtils.getCurrentTimestamp());
			codeBlock.setDeleteType(0);
			codeBlock.setViewId(viewId);
			codeBlock.setTenantKey(employee.getTenantKey());
			// The per-view folder ids are cleared because in this flow the code lives in the
			// app-level folder.
			codeBlock.setEcodeId(null);
			codeBlock.setMobileEcodeId(null);
			codeBlock.setViewCode(codeBlockDto.geteCode());
			codeBlock.setMobileCode(codeBlockDto.getMobileCode());
			codeBlock.setViewEcode(codeBlockDto.getCompileCode());
			codeBlock.setMobileEcode(codeBlockDto.getCompileMobileCode());
			codeBlockDao.insertCodeBlockInfo(codeBlock);
		} else {
			codeBlock.setUpdateTime(new Timestamp(System.currentTimeMillis()));
			// These are cleared on update too, so a row moving from version 1 to version 2 no
			// longer points at its old per-view folders.
			codeBlock.setEcodeId(null);
			codeBlock.setMobileEcodeId(null);
			codeBlock.setViewCode(codeBlockDto.geteCode());
			codeBlock.setMobileCode(codeBlockDto.getMobileCode());
			codeBlock.setViewEcode(codeBlockDto.getCompileCode());
			codeBlock.setMobileEcode(codeBlockDto.getCompileMobileCode());
			codeBlockDao.updateCodeBlockInfo(codeBlock);
		}
	}
	
	/**
	 * True only when the id is neither -1 nor 0 and the query returns a non-empty result. The &&
	 * short-circuits, so no remote call is made for -1 or 0. A null ecodeId would throw
	 * NullPointerException on unboxing, which is why callers pass normalised ids.
	 */
	public boolean isNotNull(Long ecodeId, FolderDto queryObj) {
		return ecodeId != -1L && ecodeId != 0 && com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty(ecodeRPCService.query(queryObj));
	}
}
