/*
 * Decides whether a user may read a form data record or open its attachments. hasPermission and
 * checkDocRight both load the record's system fields and its form object, may require the
 * requesting field to be listed for associated authorization, and then defer to checkRight.
 * checkRight chooses flow or non-flow rules from the record's flow id and status. checkFileRight
 * and checkFileRightForDebug build a FileRightContext from the file-right configuration, hand it
 * to FileRightHandler, and save request info whether the check succeeds or throws.
 */
package com.zalmevel.ebuilder.form.remote.impl.matters;

import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.mybatis.permission.external.PermissionExternalImpl;
import com.zalmevel.common.mybatis.permission.external.entity.DocOptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderFileRightConfig;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.fileright.FileRightContext;
import com.zalmevel.ebuilder.form.fileright.FileRightHandler;
import com.zalmevel.ebuilder.form.fileright.LogLevel;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_PermissionExternal")
public class EbuilderPermissionExternalImpl extends PermissionExternalImpl {
    private static final Logger logger = LoggerFactory.getLogger(EbuilderPermissionExternalImpl.class);
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private FileRightHandler fileRightHandler;
    @Autowired
    private EbuilderFileRightConfig ebuilderFileRightConfig;
    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;


    /**
     * Returns false when the record is missing, its object id is not positive, the field check
     * fails, or checkRight denies.
     */
    @Override
    public boolean hasPermission(Map<String, Object> param) {
        logger.info("===hasPermission:::"+ JSONUtil.stringify(param));
        // Any value other than exactly "1", including a missing key, keeps the ordinary mode that
        // reads identity from the RPC context.
        boolean fromMatter = !Util.equals("1",Util.null2String(param.get("associatedAuthorization")));
        String fieldId = Util.null2String(param.get("fieldId"));
        Long objectId = Util.getLongValue(Util.null2String(param.get("objectId")),0L);
        SimpleEmployee user = new SimpleEmployee();
        String tenantKey =  TenantRpcContext.getTenantKey();
        Long employeeId = TenantRpcContext.getEmployeeIdLong();
        // In associated-authorization mode the record id, tenant and employee come from the param
        // map instead of the RPC context.
        if(!fromMatter){
            objectId = Util.getLongValue(Util.null2String(param.get("modeDataId")),0L);
            tenantKey = Util.null2String(param.get("tenantKey"));
            employeeId = Util.getLongValue( Util.null2String(param.get("employeeId")));
        }
        user.setTenantKey(tenantKey);
        user.setId(employeeId);
        // Writes the resolved employee id into the RPC context, so later calls on this thread see
        // this employee.
        TenantRpcContext.setEmployeeId(employeeId+"");
        EbdfData data = dataDao.getSystemFieldValueById(objectId,tenantKey);
        if(data!=null){
            Long objId = data.getObjId();
            if(objId>0) {
                Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
                // Only associated-authorization mode requires the field to be listed on the
                // object; the ordinary mode goes straight to checkRight.
                if(!fromMatter){
                    ObjPO objPO = ObjPO.convert(obj, ObjPO.class);
                    if(!associatedAuthorization(fieldId,objPO)){
                        return false;
                    }
                }
                return checkRight(data,obj,objectId,user);
            }
        }
        return false;
    }

    /**
     * Without a permission id from checkPermissionTable the record is always denied, whatever its
     * flow state.
     */
    private boolean checkRight(EbdfData data,Obj obj,Long objectId,SimpleEmployee user) {
        String flowId = Util.null2String(data.getFlowId());
        String flow_status = Util.null2String(data.getFlowStatus());
        Long creator = Util.getLongValue(data.getCreator());
        String permissionId = obj.getPermissionId();
        permissionId = permissSpecificService.checkPermissionTable(obj.getId(),user.getTenantKey());
        String tableName = "ebdf_data";
        if(!Util.isEmpty(permissionId)){
            // A record counts as a flow record only with a non-empty flow id and status "3" or
            // "4"; for example flow id "12" with status "2" takes the non-flow rules.
            if(!Util.isEmpty(flowId)&&(flow_status.equals("3")||flow_status.equals("4"))){//流程
                // The workflow RPC in checkFlowCanView runs only when every data rule fails,
                // because || stops at the first true.
                return checkFlowDataRight(objectId, user, obj, permissionId, tableName)||checkFlowCanView(obj, objectId, user);
            }else{//非流程
                return checkDataRight(objectId, creator, user, obj, permissionId, tableName);
            }
        }
        return false;
    }

    /**
     * Asks the workflow service whether the user may view the request whose id is the data record
     * id; any exception is logged and counts as no access.
     */
    private boolean checkFlowCanView(Obj obj, Long objectId, SimpleEmployee user) {
        boolean flowCanView = false;
        try {
            Map<String, Object> requestParam = new HashMap<>();
            requestParam.put("requestId", objectId);
            requestParam.put("isCreate", "0");
            flowCanView = ebuilderFlowForFormService.verifyRequestViewAuthority(obj.getAppId(), user, requestParam);
        }catch (Exception e){
            logger.error("checkFlowCanView:异常:{}", e);
        }
        return flowCanView;
    }

    /**
     * Passes on the first true of three checks: all-data right for the object, the specific
     * permission rules, or a read share. All use code "5" where a code applies.
     */
    private boolean checkFlowDataRight(Long objectId, SimpleEmployee user, Obj obj, String permissionId, String tableName) {
        return rightSqlUtil.hasAllDataRight(obj.getId(), user, "5", "workflow") || permissSpecificService.hasPermissions(permissionId, objectId, tableName, "5", user, obj) || dataUtil.checkShareRight(objectId, obj.getId(), user, DataPermissionTypeEnum.data_read.name());
    }

    /**
     * Same shape as the flow check but with code "1" and object scope, plus a check for the
     * creator's own records before the specific rules.
     */
    private boolean checkDataRight(Long objectId, Long creator, SimpleEmployee user, Obj obj, String permissionId, String tableName) {
        return rightSqlUtil.hasAllDataRight(obj.getId(), user, "1", "obj") || dataSqlUtil.checkCreatorSelfRight(creator, obj.getId(), objectId, "1", user) || permissSpecificService.hasPermissions(permissionId, objectId, tableName, "1", user, obj) || dataUtil.checkShareRight(objectId, obj.getId(), user, DataPermissionTypeEnum.data_read.name());
    }

    /**
     * True only when the object's flag is non-null and non-zero and fieldId matches one
     * comma-separated entry exactly. For example, fields "101,102" and fieldId "102" give true.
     * Entries are not trimmed, so "101, 102" would not match "102".
     */
    private static boolean associatedAuthorization(String fieldId, ObjPO obj) {
        Integer  associatedAuthorization = obj.getAssociatedAuthorization();
        String  authorizationFields = Util.null2String(obj.getAuthorizationFields());
        List<String> fieldIds = Arrays.asList(authorizationFields.split(","));
        if(associatedAuthorization!=null&&associatedAuthorization!=0&&fieldIds.contains(fieldId)){
            return true;
        }
        return false;
    }

    /**
     * Only ever adds grants: the incoming docPermission map is updated in place and returned, and
     * no entry is set to false here.
     */
    @Override
    public Map<DocOptType, Boolean> checkDocRight(Long docId, Long currentEmployeeId, Map<String, Object> otherParam) {

        logger.info("===checkFileRight:::docId:{},otherParam,{}",docId,JSONUtil.stringify(otherParam));
        Map<DocOptType, Boolean> result = otherParam.get("docPermission")==null?new HashMap<>():(Map<DocOptType, Boolean>)otherParam.get("docPermission");
        // Without customParam there is no record id to check, so the caller's permissions come
        // back unchanged.
        if(otherParam.get("customParam")==null){
            return result;
        }
        // customParam arrives as a JSON string. Its modeDataId names the record whose rights
        // decide access to the document.
        Map<String, Object> customParam = (Map<String, Object>)JSONUtil.parse(Util.null2String(otherParam.get("customParam")),Map.class);
        String tenantKey="";
        Long employeeId = currentEmployeeId;
        // The tenant comes from the employee cache and falls back to the current tenant when the
        // cache has no entry or an empty key.
        HrmEmployeeComInfo hrmEmployeeComInfo = comInfoCache.getCacheById(HrmEmployeeComInfo.class, currentEmployeeId);
        if(hrmEmployeeComInfo!=null){
            tenantKey = hrmEmployeeComInfo.getTenant_key();
        }
        if(Util.isEmpty(tenantKey)){
            tenantKey =  UserUtils.getCurrentTenantKey();
        }
        SimpleEmployee user = UserUtils.getEmployee(currentEmployeeId, tenantKey);
        // When no employee is found, a bare user with just tenant and id is still checked, so
        // rules that need only the id can pass.
        if(user==null){
            user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            user.setId(employeeId);
        }
        // The field id is read from otherParam, not customParam, and is turned back into a string
        // for the field-list match.
        Long fieldId = Util.getLongValue(Util.null2String(otherParam.get("fieldId")));
        Long moduleDataId = Util.getLongValue(Util.null2String(customParam.get("modeDataId")));
        EbdfData data = dataDao.getSystemFieldValueById(moduleDataId,tenantKey);
        if(data!=null) {
            Long objId = data.getObjId();
            if(objId>0) {
                Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
                ObjPO objPO = ObjPO.convert(obj, ObjPO.class);
                // Unlike hasPermission, this path always requires the field to be listed for
                // associated authorization.
                if (!associatedAuthorization(Util.null2String(fieldId), objPO)) {
                    return result;
                }
                // Passing the record check grants both download and view together.
                if (checkRight(data, obj, moduleDataId, user)) {
                    result.put(DocOptType.download, true);
                    result.put(DocOptType.view, true);
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Callers get only the per-operation result map; checkFileRightForDebug returns the whole
     * context instead.
     */
    @Override
    public Map<FileOpType, Boolean> checkFileRight(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam) {

        FileRightContext fileRightContext  =  checkFileRightInner(fileId, refId, currentEmployeeId, otherParam, false);

        return fileRightContext.getResult();

    }

    public FileRightContext checkFileRightForDebug(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam) {

        return checkFileRightInner(fileId, refId, currentEmployeeId, otherParam, true);

    }

    /**
     * isDebug only marks the custom param; the handler and logging steps are the same in both
     * modes.
     */
    private FileRightContext checkFileRightInner(Long fileId, Long refId, Long currentEmployeeId, Map<String, Object> otherParam, boolean isDebug){

        Integer fileRightLevel = ebuilderFileRightConfig.getFileRightLevel();

        boolean enableSecretKey = ebuilderFileRightConfig.isEnableSecretKey();

        boolean logTemp = ebuilderFileRightConfig.isLogTemp();

        LogLevel fileRightLog = ebuilderFileRightConfig.getFileRightLog();

        String tenantKey =  TenantRpcContext.getTenantKey();

        // A missing employee id falls back to the one in the RPC context.
        currentEmployeeId = Util.isEmpty(currentEmployeeId) ? TenantRpcContext.getEmployeeIdLong() : currentEmployeeId;

        FileRightContext fileRightContext =  new FileRightContext(fileId,refId, currentEmployeeId, tenantKey, otherParam, fileRightLevel, enableSecretKey);

        if(isDebug){
            fileRightContext.getCustomParam().setTest("test");
        }

        try {

            fileRightHandler.handle(fileRightContext);

            return fileRightContext;

        }catch (Exception e){
            logger.error("eb附件鉴权异常：", e);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Appends the stack trace to the error context so the request info saved in finally
            // carries it, and then rethrows to the caller.
            fileRightContext.getErrorContext().append(sw).append("\n");
            throw e;

        }finally {
            // Runs on both success and failure, using the configured log level and temp-log flag
            // read at the start.
            fileRightHandler.saveRequestInfo(fileRightContext, fileRightLog,logTemp);
        }

    }


}
