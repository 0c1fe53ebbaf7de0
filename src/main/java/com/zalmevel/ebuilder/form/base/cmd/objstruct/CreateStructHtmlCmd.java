/*
 * Turns the table structure of a modeling object into a standalone HTML document. It reads a
 * classpath HTML template, fills its $key$ placeholders with localized labels and escaped table
 * data, writes the result under the classpath root and streams it to the HTTP response. The zip
 * method asks GetObjStructCmd for each requested object, writes one HTML file per object into a
 * fresh UUID directory, then zips that directory and sends it. The single-document method does the
 * same for one object and sends the bare HTML file. Both methods build every document through
 * convertData2Html.
 */
package com.zalmevel.ebuilder.form.base.cmd.objstruct;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.elog.util.DateUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.entity.objstruct.AppStructInfoVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.FieldStructInfoVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.FieldStructVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.ObjStructInfoVo;
import com.zalmevel.ebuilder.form.base.entity.objstruct.ObjStructVo;
import com.zalmevel.ebuilder.form.base.request.ObjStructRequest;
import com.zalmevel.ebuilder.form.base.utils.FileUtils;
import com.zalmevel.ebuilder.form.base.utils.ParamUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ResourceUtils;

/**
 * @description: 建模结构中,生成表结构数据为html文件
 **/
@Component
public class CreateStructHtmlCmd {

    /**
     * Supplies the ObjStructVo (app info, main table and detail tables) that every document is
     * rendered from.
     */
    @Autowired
    private GetObjStructCmd getObjStructCmd;

    /**
     * Platform path separator, used to build every output directory and file path in this class.
     */
    private final String separator = File.separator;

    private static final Logger logger = LoggerFactory.getLogger(CreateStructHtmlCmd.class);


    /**
     * 单应用的所有表结构
     * 多个表单信息zip压缩
     */
    public Map<String,Object> createHtmlDocumnetZip(ObjStructRequest request, HttpServletResponse response, SimpleEmployee user){
        String appId = request.getAppId();
        List<String> objIds = request.getObjIds();
        // Missing app id or object list ends the call before anything is written to disk or to the
        // response.
        if(Util.isEmpty(appId) || Util.isEmpty(objIds)){
            return Collections.emptyMap();
        }
        try {
            // Output goes under the classpath root resolved as a file-system path, so the
            // generated files sit next to the compiled classes.
            String classUrl = new File(ResourceUtils.getURL("classpath:").getPath()).getPath();
            // A random directory per call keeps this request's files apart; doZip later zips the
            // whole directory, so anything else in it would end up in the archive.
            String docDirNameUUID = UUID.randomUUID().toString();
            String docDirName = docDirNameUUID;
            //表结构html文件路径
            String destHtmlDirPath = classUrl + separator + "ebuilder" + separator + "form" + separator + "objstruct" + separator + docDirName;
            // The template is read once and reused for every object; convertData2Html receives the
            // string and cannot change the caller's copy.
            String tempFileStr = getTempFileStr();
            FileUtils.creartDirWhenNotExist(destHtmlDirPath,false);
            //有效的html文件
            List<String> fileList = Lists.newLinkedList();
            // Starts as null for the first object; each later call receives the app info returned
            // with the previous object's structure.
            AppStructInfoVo appInfo = null;
            for (String objId : objIds) {
                ObjStructVo objStruct = getObjStructCmd.getObjStruct(Util.getLongValue(objId),appId,user,appInfo);
                appInfo = objStruct.getAppInfo();
                // convertData2Html writes the file and returns only its sanitized name, so the
                // full path is rebuilt here from the directory.
                String fileName = convertData2Html(tempFileStr,destHtmlDirPath,objStruct,user);
                String destHtmlPath = destHtmlDirPath + separator + fileName;
                fileList.add(destHtmlPath);
            }
            //zip压缩
            if(Util.isNotEmpty(fileList)){
                // "objStruce" becomes the archive name when no app info or app name came back.
                String appName = Util.isNotEmpty(appInfo) && Util.isNotEmpty(appInfo.getName()) ? appInfo.getName(): "objStruce";
                // The zip is written beside the directory, not inside it, so the archive does not
                // try to contain itself.
                String destZipFilePath = destHtmlDirPath + ".zip";
                FileUtils.doZip(destHtmlDirPath,destZipFilePath,1);
                // The app name is sanitized before use as the download name, e.g. an app called
                // "Sales" is sent as Sales.zip.
                String zipName = FileUtils.replaceAllSpecallChar(appName)+".zip";
                //响应到前端
                FileUtils.downloadFile(zipName,destZipFilePath,"application/zip; charset=utf-8",response);
            }
        } catch (Exception e) {
            // Any failure, including a missing template or a failed download, is only logged; the
            // caller gets the same empty map as on success.
            logger.error("createHtmlZip err:",e);
        }
        return Collections.emptyMap();
    }


    /**
     * 生成表结构Html文档
     */
    public Map<String,Object> createHtmlDocumnet(HttpServletRequest request, HttpServletResponse response,SimpleEmployee user){
        Map<String, Object> reqParam = ParamUtil.request2Map(request);
        Map<String, Object> resultMap = new HashMap<>();

        // The app id is read from the "apid" parameter and the object id from "id"; null2String
        // turns a missing parameter into an empty string.
        String apid = Util.null2String(reqParam.get("apid"));
        String objId = Util.null2String(reqParam.get("id"));
        // This lookup runs outside the try block, so its exceptions reach the caller instead of
        // being logged.
        ObjStructVo objStruct = getObjStructCmd.getObjStruct(Util.getLongValue(objId), apid, user);
        try {
            //重点：获取jar包目录
            String classUrl = new File(ResourceUtils.getURL("classpath:").getPath()).getPath();
            // Unlike the zip path, there is no per-call subdirectory, so files from successive
            // calls collect in this shared directory.
            String destHtmlDirPath = classUrl + separator + "ebuilder" + separator + "form" + separator + "objstruct";
            String tempFileStr = getTempFileStr();
            //创建文件所在目录
            FileUtils.creartDirWhenNotExist(destHtmlDirPath,false);
            // The returned name locates the file on disk; the download name below is built
            // separately.
            String uuidHtmlName = convertData2Html(tempFileStr, destHtmlDirPath, objStruct, user);
            String mainTableName = objStruct.getFieldsInfo().getMainTable().getName();
            // The client-facing name is recomputed from the main table name and a fresh timestamp
            // and is not sanitized, so it can differ from the stored file name.
            String fileName = mainTableName + DateUtils.getNowDateTimeStr()+".html";
            String destHtmlPath = destHtmlDirPath+separator+uuidHtmlName;
            //将生成的文件下载到客户端
            FileUtils.downloadFile(fileName,destHtmlPath,"text/html; charset=utf-8",response);
        } catch (Exception e) {
            logger.error("createHtmlDocumnet end err:",e);
        }
        // Always empty; the document reaches the client only through the response stream.
        return resultMap;
    }

    /**
     * 真正的转换表结构到html 内容
     * @param objStructTemplateFileStr html模板内容
     * @param destDocDirHtmlPath html最终生成的路径
     * @param objStruct 建模表结构信息
     * @param user 当前用户信息
     */
    public String convertData2Html(String objStructTemplateFileStr, String destDocDirHtmlPath, ObjStructVo objStruct,SimpleEmployee user){
        String tenantKey = user.getTenantKey();
        Long employeeId = user.getEmployeeId();
        // Every label below is looked up by numeric id in the user's language and tenant, with the
        // Chinese text passed as the last argument.
        int languageId = I18nLanguageUtil.getLangId(employeeId);

        String tableNameI18 = SystemEnv.getHtmlLabelName(55059,languageId,tenantKey,"表名");
        String mainTableName = objStruct.getFieldsInfo().getMainTable().getName();
        // File name is main table name plus current timestamp plus .html, sanitized afterwards;
        // the caller gets this name back to build the full path.
        String fileName = mainTableName + DateUtils.getNowDateTimeStr()+".html";
        fileName = FileUtils.replaceAllSpecallChar(fileName);


        //start 应用信息(可为空)
        AppStructInfoVo appInfo = objStruct.getAppInfo();
        String appIdI18 = SystemEnv.getHtmlLabelName(254623,languageId,tenantKey,"应用ID");
        String appNameI18 = SystemEnv.getHtmlLabelName(73434,languageId,tenantKey,"应用名称");
        String appKeyI18 = SystemEnv.getHtmlLabelName(254624,languageId,tenantKey,"应用Key");
        String tableKeyI18 = SystemEnv.getHtmlLabelName(254625,languageId,tenantKey,"表单Key");

        // Each app row appears only when its value is non-empty; if all three are empty, this is
        // an empty table.
        String appInfoStr = "<table cellPadding=\"1\" cellSpacing=\"1\" style={ width: '100%' }><tbody>" +
                (Util.isNotEmpty(appInfo.getId()) ? "<tr><td>" + appIdI18 + ":" + "</td><td>" + escapeHtml(appInfo.getId()) + "</td></tr>" : "") +
                (Util.isNotEmpty(appInfo.getName()) ? "<tr><td>" + appNameI18 + ":" + "</td><td>" + escapeHtml(appInfo.getName()) + "</td></tr>" : "") +
                (Util.isNotEmpty(appInfo.getTag()) ? "<tr><td>" + appKeyI18 + ":" + "</td><td>" + escapeHtml(appInfo.getTag()) + "</td></tr>" : "") +
                "</tbody></table>";
        //end 应用信息

        //start 主表信息及字段
        FieldStructVo fieldsInfo = objStruct.getFieldsInfo();
        ObjStructInfoVo mainTable = fieldsInfo.getMainTable();
        String tableType = Util.null2String(mainTable.getTableType());
        // Only "physical" tables get the database column-name column. The header
        // (columnNameColStr), main rows, detail headers and detail rows all check this same flag,
        // so their column counts match.
        boolean isPhysical = "physical".equals(tableType);
        //主表信息
        String mainTableTitleStr = escapeHtml(mainTable.getName());
        String mainTableTag = Util.isNotEmpty(mainTable.getTag()) ? "," + tableKeyI18 + ":" + escapeHtml(mainTable.getTag()) : "";
        // With default labels, name Orders, id 12 and tag ord give 表名:Orders(ID:12,表单Key:ord);
        // without a tag the ",表单Key:…" part is dropped.
        String mainTableNameStr = tableNameI18 + ":" + mainTableTitleStr + "(ID:" + escapeHtml(mainTable.getId()) + mainTableTag + ")";
        //主表字段信息
        List<FieldStructInfoVo> mainTableFields = mainTable.getFields();
        StringBuilder mainFieldsSB = new StringBuilder();
        // Main-table rows hold cells only; the header row for this table comes from the template's
        // placeholders.
        if(Util.isNotEmpty(mainTableFields)){
            for (FieldStructInfoVo e : mainTableFields) {
                mainFieldsSB.append("<tr>\n");
                mainFieldsSB.append("<td class=\"fieldIdCol\"><span>").append(escapeHtml(e.getFieldId())).append("</span></td>\n");
                mainFieldsSB.append("<td class=\"fieldNameCol\"> <span>").append(escapeHtml(e.getFieldName())).append("</span></td>\n");
                mainFieldsSB.append("<td class=\"dataKeyCol\"><span>").append(escapeHtml(e.getDataKey())).append("</span></td>\n");
                if(isPhysical){
                    mainFieldsSB.append("<td class=\"columnNameCol\"><span>").append(escapeHtml(e.getColumnName())).append("</span></td>\n");
                }
                mainFieldsSB.append("<td class=\"fieldShowTypeCol\"> <span>").append(escapeHtml(e.getFieldShowType())).append("</span></td>\n");
                mainFieldsSB.append("<td class=\"dbTypeCol\"><span>").append(escapeHtml(e.getDbType())).append("</span></td>\n");
                mainFieldsSB.append("<td class=\"fieldLengthCol\"><span>").append(escapeHtml(e.getFieldLength())).append("</span></td>\n");
                // The primary-key cell holds the constant Y or nothing, so it needs no escaping.
                mainFieldsSB.append("<td class=\"isPKCol\"><span>").append(e.getIsPK() ? "Y" : "").append("</span></td>\n");
                mainFieldsSB.append("<td class=\"fieldInfoCol\"><span>").append(escapeHtml(e.getFieldInfo())).append("</span></td>\n");
                mainFieldsSB.append("</tr>");
            }
        }
        //end 主表信息及字段
        //字段名称
        String nameI18 = SystemEnv.getHtmlLabelName(53866,languageId,tenantKey,"名称");
        String dataKeyI18 = SystemEnv.getHtmlLabelName(228538,languageId,tenantKey,"数据key");
        String columnNameI18 = SystemEnv.getHtmlLabelName(228539,languageId,tenantKey,"数据库字段名称");
        String fieldShowTypeI18 = SystemEnv.getHtmlLabelName(56308,languageId,tenantKey,"字段类型");
        String dbTypeI18 = SystemEnv.getHtmlLabelName(128762,languageId,tenantKey,"数据库类型");
        String lengthI18 = SystemEnv.getHtmlLabelName(128763,languageId,tenantKey,"长度");
        String pkI18 = SystemEnv.getHtmlLabelName(87167,languageId,tenantKey,"主键");
        String descI18 = SystemEnv.getHtmlLabelName(83408,languageId,tenantKey,"说明");

        //start 明细表结构
        StringBuilder dtFieldsSB = new StringBuilder();
        List<ObjStructInfoVo> detailTable = fieldsInfo.getDetailTable();
        // Each detail table becomes its own block with a name line and a complete header row,
        // because the template has only one table header, for the main table.
        if (Util.isNotEmpty(detailTable)) {
            for (ObjStructInfoVo e : detailTable) {
                dtFieldsSB.append("<div class=\"tableDiv\">");
                dtFieldsSB.append("<div class=\"tableNameDiv\">").append(tableNameI18 + ":" + escapeHtml(e.getName()) + "(ID:" + escapeHtml(e.getId()) + ")").append("</div>");
                dtFieldsSB.append("<div class=\"tableDiv1 ui-table-grid\"><table class=\"tableClass ui-table-grid-table ui-table-grid-table-ellipsis\"><thead class=\"ui-table-grid-thead\"><tr class=\"ui-table-grid-tr\">");
                dtFieldsSB.append("<th class=\"fieldIdCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append("ID").append("</span></th>");
                dtFieldsSB.append("<th class=\"fieldNameCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(nameI18).append("</span></th>");
                dtFieldsSB.append("<th class=\"dataKeyCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(dataKeyI18).append("</span></th>");
                if(isPhysical){
                    dtFieldsSB.append("<th class=\"columnNameCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(columnNameI18).append("</span></th>");
                }
                dtFieldsSB.append("<th class=\"fieldShowTypeCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(fieldShowTypeI18).append("</span></th>");
                dtFieldsSB.append("<th class=\"dbTypeCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(dbTypeI18).append("</span></th>");
                dtFieldsSB.append("<th class=\"fieldLengthCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(lengthI18).append("</span></th>");
                dtFieldsSB.append("<th class=\"isPKCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(pkI18).append("</span></th>");
                dtFieldsSB.append("<th class=\"fieldInfoCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>").append(descI18).append("</span></th>");
                dtFieldsSB.append("</tr></thead>");
                dtFieldsSB.append("<tbody class=\"ui-table-grid-tbody\">");
                // A null field list is treated as empty, so a detail table without fields still
                // shows its header with an empty body.
                List<FieldStructInfoVo> curfieldList = Util.emptyOr(e.getFields(), Collections.emptyList());
                for (FieldStructInfoVo dte : curfieldList) {
                    dtFieldsSB.append("<tr>\n");
                    dtFieldsSB.append("<td class=\"fieldIdCol\"><span>").append(escapeHtml(dte.getFieldId())).append("</span></td>\n");
                    dtFieldsSB.append("<td class=\"fieldNameCol\"> <span>").append(escapeHtml(dte.getFieldName())).append("</span></td>\n");
                    dtFieldsSB.append("<td class=\"dataKeyCol\"> <span>").append(escapeHtml(dte.getDataKey())).append("</span></td>\n");
                    if(isPhysical){
                        dtFieldsSB.append("<td class=\"columnNameCol\"> <span>").append(escapeHtml(dte.getColumnName())).append("</span></td>\n");
                    }
                    dtFieldsSB.append("<td class=\"fieldShowTypeCol\"> <span>").append(escapeHtml(dte.getFieldShowType())).append("</span></td>\n");
                    dtFieldsSB.append("<td class=\"dbTypeCol\"><span>").append(escapeHtml(dte.getDbType())).append("</span></td>\n");
                    dtFieldsSB.append("<td class=\"fieldLengthCol\"><span>").append(escapeHtml(dte.getFieldLength())).append("</span></td>\n");
                    dtFieldsSB.append("<td class=\"isPKCol\"><span>").append(dte.getIsPK() ? "Y" : "").append("</span></td>\n");
                    dtFieldsSB.append("<td class=\"fieldInfoCol\"><span>").append(escapeHtml(dte.getFieldInfo())).append("</span></td>\n");
                    dtFieldsSB.append("</tr>");
                }
                dtFieldsSB.append("</tbody></table></div></div>");
            }
        }
        //end 明细表结构

        //start 多语言转换
        JSONObject objStructParam = new JSONObject();
        objStructParam.put("ObjStructTitle",mainTableTitleStr);
        objStructParam.put("AppInfoDesc",appInfoStr);
        objStructParam.put("ObjStructInfoDesc",mainTableNameStr);
        objStructParam.put("fieldId","ID");
        objStructParam.put("fieldName",nameI18);
        objStructParam.put("dataKey",dataKeyI18);
        objStructParam.put("columnName",columnNameI18);
        objStructParam.put("fieldShowType",fieldShowTypeI18);
        objStructParam.put("dbType",dbTypeI18);
        objStructParam.put("fieldLength",lengthI18);
        objStructParam.put("isPK",pkI18);
        objStructParam.put("fieldInfo",descI18);
        objStructParam.put("objStructMainStr",mainFieldsSB);
        objStructParam.put("objStructDtStr",dtFieldsSB);
        // This header cell carries its own $columnName$ token. It is resolved only if the
        // columnName key is replaced after columnNameColStr in the loop below, so that loop's key
        // order matters.
        String columnNameColStr = !isPhysical ? "" : "<th class=\"columnNameCol ui-table-grid-th ui-table-grid-text-align-left ui-table-grid-nowrap\"><span>$columnName$</span></th>";
        objStructParam.put("columnNameColStr",columnNameColStr);
        //end 多语言转换

        String destIndexFilePath =  destDocDirHtmlPath+separator+fileName;
        //存在占位符则替换
        Set<String> set = objStructParam.keySet();
        // Each key is replaced in the whole template in turn, and each pass works on the output of
        // the one before. Tokens with no key stay in the text.
        for (String s : set) {
            String key = Util.null2String(s);
            objStructTemplateFileStr = objStructTemplateFileStr.replace("$"+key+"$",objStructParam.getString(key));
        }
        //生成目的html文件
        FileUtils.writeHtml(destIndexFilePath, objStructTemplateFileStr);
        // Only the bare file name is returned; callers join it with the directory they passed in.
        return fileName;
    }

    /**
     * Every value is turned into a string, with null becoming empty, before the five
     * HTML-significant characters are replaced by entities. For example, a<b & "c" becomes a&lt;b
     * &amp; &quot;c&quot;.
     */
    private static String escapeHtml(Object value){
        String text = Util.null2String(value);
        // Capacity starts at the input length and grows when characters expand into entities.
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads the template on every call, with no caching. If the resource is missing, getResource
     * returns null and the chained getPath throws, which both callers catch and log.
     */
    private String getTempFileStr(){
        //从类路径读取html模板
        String path = this.getClass().getClassLoader().getResource("api/objStruct.html").getPath();
        return FileUtils.readHtml(path);
    }
}
