/*
 * Builds an Excel export job from an ExportDataProvider and streams it, one page at a time, to the
 * batch export service through BatchExportSender. excelExport builds the column headers and one
 * message and file description, then hands the paging loop to a shared thread pool, so the call
 * returns before any data is read. In group export, every distinct group value gets its own sheet,
 * and each page's rows are sorted into those sheets by groupData. Otherwise one sheet, named after
 * the file, receives each page through exportRequest, together with its merged-cell ranges. Each
 * page is sent as a separate shard, because initBatchDocumentMessage turns chunking on.
 */
package com.zalmevel.ebuilder.coms.sdk.core.service;

import com.zalmevel.common.batch.consts.FileType;
import com.zalmevel.common.batch.consts.HandlerFileMethod;
import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.common.batch.entity.BatchExcelCellStyle;
import com.zalmevel.common.batch.entity.BatchExcelCustomColor;
import com.zalmevel.common.batch.entity.BatchExcelStyle;
import com.zalmevel.common.batch.entity.BatchFile;
import com.zalmevel.common.batch.entity.ExcelSheet;
import com.zalmevel.common.batch.entity.MergeSheet;
import com.zalmevel.common.batch.sender.BatchExportSender;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.threadPool.ThreadPoolUtil;
import com.zalmevel.common.threadPool.constant.RunModeConstant;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.util.SecurityUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.exporter.ExportDataProvider;
import com.zalmevel.ebuilder.coms.sdk.core.exporter.MergeSheetProcessor;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ComponentDataBatchExporterServiceImpl implements ComponentDataBatchExporterService {

    @Resource
    private BatchExportSender batchExportSender;

    @Value("${spring.application.name:weaver-ebuilder-coms-service}")
    private String serverName;

    /**
     * Fallback sheet name, localized through UNKNOWN_SHEET_LABEL_ID, used for rows whose group
     * value is empty and for sheets created with an empty name.
     */
    private static final String UNKNOWN_SHEET = "未分组";
    private static final long UNKNOWN_SHEET_LABEL_ID = 226165L;

    public List<Map> getExcelHeaders(List<QueryField> fields) {
        return handleExcelHeaders(fields);
    }

    @Override
    public void excelExport(String fileName, SimpleEmployee user, String tenantKey, Long taskId, String bizId, ExportDataProvider exporter, String dataIds) {
        BatchDocumentMessage batchDocumentMessage = initBatchDocumentMessage(user, tenantKey, taskId, bizId);
        // Read on the calling thread and captured by the worker lambdas, which set it as the
        // tenant context of the pool thread.
        String eteamsId = SecurityUtil.getEteamsId();
        BatchFile batchFile = new BatchFile();
        batchFile.setName(fileName);
        batchFile.setTemplateId(1000L);
        batchFile.setFileType(FileType.EXCEL);
        batchFile.setHandlerFileMethod(HandlerFileMethod.HANDLER_EXCEL_CUSTOMER_DATA);
        List<ExcelSheet> excelSheets = new ArrayList<>();
        List<Map> headers = getExcelHeaders(exporter.getExportFields());
        // Row values are turned into display values in groupData only after the raw group value
        // has been read, which is why the provider's own conversion is switched off.
        if (exporter.isGroupExport()) {
            //分组导出需要属性转换需要在导出时完成
            exporter.setNeedTransData(false);
            List<String> groupSheets = exporter.getGroupFieldData();
            // With no group values, no task is submitted and nothing is sent.
            if (Util.isEmpty(groupSheets)) {
                return;
            }
            if (groupSheets.size() > 200) {
                throw new BusinessException(SystemEnv.getHtmlLabelName(247974L, "分组数量超过200,不允许导出,请检查分组字段配置是否合理！"));
            }
            Map<String, ExcelSheet> sheetMap = new LinkedHashMap<>();
            if (groupSheets.size() > 50) {
                List<ExcelSheet> sizedExcelSheets = new ArrayList<>(200);
                sizedExcelSheets.addAll(excelSheets);
                excelSheets = sizedExcelSheets;
            }
            // Only the first empty group value creates the fallback sheet. Later empty values are
            // skipped, so at most one such sheet exists. It is still stored under the key "" so
            // that groupData finds it.
            boolean unknownGroupNotInited = true;
            for (String groupSheet : groupSheets) {
                ExcelSheet excelSheet = null;
                if ("".equals(groupSheet)) {
                    if (!unknownGroupNotInited) {
                        continue;
                    }
                    excelSheet = createExcelSheet(SystemEnv.getHtmlLabelName(UNKNOWN_SHEET_LABEL_ID, user.getLang(), UNKNOWN_SHEET), headers, user.getLang());
                    unknownGroupNotInited = false;
                } else {
                    excelSheet = createExcelSheet(groupSheet, headers, user.getLang());
                }
                excelSheets.add(excelSheet);
                // A duplicate non-empty group name adds a second sheet to the list but replaces
                // the first in the map, so rows only reach the later one.
                sheetMap.put(groupSheet, excelSheet);
            }

            List<ExcelSheet> excelSheetsFinal = excelSheets;
            ThreadPoolUtil.getPool(
                    "EBuilder-COMS-EXPORT-POOL",
                    3,
                    10,
                    3600,
                    100,
                    RunModeConstant.ABQUEUE,
                    new ThreadPoolExecutor.AbortPolicy()).execute(() -> {
                try {
                    TenantRpcContext.setTargetTenantKey(tenantKey);
                    TenantRpcContext.setTargetEmployeeId(String.valueOf(user.getEmployeeId()));
                    TenantRpcContext.setTargetEteamsId(eteamsId);
                    // Every page begins with a fresh empty row list on every sheet, so each shard
                    // carries only the current page's rows, and a sheet with no rows in that page
                    // is sent empty.
                    while (exporter.hasNext()) {
                        for (ExcelSheet excelSheet1 : excelSheetsFinal) {
                            excelSheet1.setData(new ArrayList<>(1000));
                        }
                        List<Map<String, Object>> next = exporter.next();
                        groupData(exporter, excelSheetsFinal, sheetMap, next, user.getLang());
                        batchDocumentMessage.setIndex(exporter.getPageNo());
                        batchDocumentMessage.setTotal(exporter.getTotalPage());
                        batchFile.setExcelSheets(excelSheetsFinal);
                        batchDocumentMessage.setBatchFile(batchFile);
                        batchDocumentMessage.setDataNum(exporter.getTotalSize());
                        if (batchDocumentMessage.isChunk()) {
                            batchExportSender.sendShardBatchExport(batchDocumentMessage);
                        }
                    }
                } finally {
                    TenantRpcContext.removeTenantKey();
                    TenantRpcContext.removeTargetEmployeeId();
                    TenantRpcContext.removeTargetEteamsId();
                }
            });
        } else {
            ExcelSheet excelSheet = createExcelSheet(fileName, headers, user.getLang());
            excelSheets.add(excelSheet);
            batchFile.setExcelSheets(excelSheets);
            batchDocumentMessage.setBatchFile(batchFile);
            ThreadPoolUtil.getPool(
                    "EBuilder-COMS-EXPORT-POOL",
                    3,
                    10,
                    3600,
                    100,
                    RunModeConstant.ABQUEUE,
                    new ThreadPoolExecutor.AbortPolicy()).execute(() -> {
                try {
                    TenantRpcContext.setTargetTenantKey(tenantKey);
                    TenantRpcContext.setTargetEmployeeId(String.valueOf(user.getEmployeeId()));
                    TenantRpcContext.setTargetEteamsId(eteamsId);
                    // Running count of rows already sent, passed to the merge calculation as the
                    // offset of the next page. With pages of 500 rows, the offsets are 0, 500,
                    // 1000.
                    int index = 0;
                    while (exporter.hasNext()) {
                        List<Map<String, Object>> next;
                        // When ids are given, each iteration fetches by an id condition instead of
                        // taking the provider's next page.
                        if (Util.isNotEmpty(dataIds)) {
                            next = exporter.getDataByCondition(getIdsConditionTree(dataIds));
                        } else {
                            next = exporter.next();
                        }
                        exportRequest(exporter, batchDocumentMessage, excelSheet, next, headers, index);
                        index += next.size();
                    }
                } finally {
                    TenantRpcContext.removeTenantKey();
                    TenantRpcContext.removeTargetEmployeeId();
                    TenantRpcContext.removeTargetEteamsId();
                }
            });
        }
    }

    /**
     * Picks a sheet for each row in this order: the sheet stored under the row's group value as a
     * string; for an empty value, the sheet named by the localized fallback label; finally the
     * first sheet in the list. The row is then converted to display values in place and appended
     * to that sheet's current data list.
     */
    private static void groupData(ExportDataProvider exporter, List<ExcelSheet> excelSheets, Map<String, ExcelSheet> sheetMap, List<Map<String, Object>> next, String lang) {
        for (Map<String, Object> datum : next) {
            QueryField groupField = exporter.getGroupField();
            String id = groupField.getId();
            Object groupValue = datum.get(id);
            // The value is normalized before lookup so that it matches the strings returned by
            // getGroupFieldData, which are the keys of sheetMap.
            groupValue = ExportDataProvider.getDataValue(groupValue, exporter.isGroupHasSameShowName());
            ExcelSheet excelSheet;
            excelSheet = sheetMap.get(Util.null2String(groupValue));
            if (excelSheet == null && Util.null2String(groupValue).equals("")) {
                excelSheet = sheetMap.get(SystemEnv.getHtmlLabelName(UNKNOWN_SHEET_LABEL_ID, lang, UNKNOWN_SHEET));
            }
            if (excelSheet == null) {
                excelSheet = excelSheets.get(0);
            }
            ExportDataProvider.mapDataValueToShowValue(datum, false);
            excelSheet.getData().add(datum);
        }
    }

    /**
     * Builds a single non-parent condition on the main field "id", comparing with "in" against the
     * raw dataIds string as given.
     */
    private ConditionTreeDto getIdsConditionTree(String dataIds) {
        ConditionTreeDto idInCondition = new ConditionTreeDto();
        idInCondition.setConditionType("and");
        idInCondition.setIsParent(false);
        idInCondition.setConditionId("id");
        idInCondition.setMainField(true);
        idInCondition.setFieldName("id");
        idInCondition.setConditionType("String");
        idInCondition.setCompareType("in");
        idInCondition.setConditionValue(dataIds);
        return idInCondition;
    }

    /**
     * Sets the page position and total on the shared message, replaces the sheet's rows and merge
     * ranges with this page's, and sends the message when chunking is on.
     */
    private void exportRequest(ExportDataProvider exporter, BatchDocumentMessage batchDocumentMessage,
                               ExcelSheet excelSheet, List<Map<String, Object>> next,
                               List<Map> headers, int index) {
        batchDocumentMessage.setIndex(exporter.getPageNo());
        batchDocumentMessage.setTotal(exporter.getTotalPage());
        //合并单元格
        List<MergeSheet> mergeSheetList = MergeSheetProcessor.processMerge(next, headers, index);
        excelSheet.setMergeSheets(mergeSheetList);
        excelSheet.setData(next);
        batchDocumentMessage.setDataNum(exporter.getTotalSize());
        if (batchDocumentMessage.isChunk()) {
            batchExportSender.sendShardBatchExport(batchDocumentMessage);
        }
    }

    private static ExcelSheet createExcelSheet(String sheetName, List<Map> headers, String lang) {
        ExcelSheet excelSheet = new ExcelSheet();
        excelSheet.setHeader(headers);
        // Null or empty names get the localized fallback label, so every sheet has a name.
        if (Util.isEmpty(sheetName)) {
            sheetName = SystemEnv.getHtmlLabelName(UNKNOWN_SHEET_LABEL_ID, lang, UNKNOWN_SHEET);
        }
        excelSheet.setName(sheetName);
        BatchExcelStyle batchExcelStyle = getSheetStyle();
        excelSheet.setBatchExcelStyle(batchExcelStyle);
        return excelSheet;
    }

    /**
     * Builds a fresh style each call, with a thin right border, centered text and a solid light
     * grey fill (RGB 180, 180, 180). The same cell style object serves as both the title and the
     * header style.
     */
    private static BatchExcelStyle getSheetStyle() {
        BatchExcelStyle sheetStyle = new BatchExcelStyle();
        BatchExcelCellStyle headerStyle = new BatchExcelCellStyle();
        headerStyle.setBorderRight(BorderStyle.THIN);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setFillPatternType(FillPatternType.SOLID_FOREGROUND);
        BatchExcelCustomColor bgColor = new BatchExcelCustomColor();
        bgColor.setBlue(180);
        bgColor.setRed(180);
        bgColor.setGreen(180);
        headerStyle.setFillForegroundColors(bgColor);
        sheetStyle.setTitleStyle(headerStyle);
        sheetStyle.setHeaderStyle(headerStyle);
        return sheetStyle;
    }

    /**
     * Chunk is set to true here, and that is what makes both export paths send a shard after each
     * page.
     */
    private BatchDocumentMessage initBatchDocumentMessage(SimpleEmployee user, String tenantKey, Long taskId, String bizId) {
        BatchDocumentMessage batchDocumentMessage = new BatchDocumentMessage();
        batchDocumentMessage.setUserId(user.getEmployeeId());
        batchDocumentMessage.setTenantKey(tenantKey);
        String eteamsId = SecurityUtil.getEteamsId();
        batchDocumentMessage.setEteamsId(eteamsId);
        batchDocumentMessage.setOpreator(user.getName());
        batchDocumentMessage.setBizId(bizId);
        batchDocumentMessage.setHandlerName("ebuilderComsBatch");
        batchDocumentMessage.setServiceName(serverName);
        batchDocumentMessage.setDataType(SystemEnv.getHtmlLabelName(247714L, "数据源查询数据"));
        batchDocumentMessage.setBatchTaskId(taskId);
        batchDocumentMessage.setModule("ebuilder");
        batchDocumentMessage.setFunction("ebuilderExportComsData");
        batchDocumentMessage.setChunk(true);
        return batchDocumentMessage;
    }

    /**
     * Turns each field into a header map holding key, display name, a fixed width of 3840 and a
     * position index. A field without an id first gets its short key, or else its name, written
     * back into the field itself as its id. Fields with neither are skipped and do not use up an
     * index. For example, with fields A (id set), B (no id, short key or name) and C (id set), the
     * headers are A at 0 and C at 1.
     */
    public List<Map> handleExcelHeaders(List<QueryField> fields) {
        List<Map> headers = new ArrayList<>(fields.size());
        int headerIndex = 0;
        for (QueryField field : fields) {
            Map head = new HashMap<>();
            if (field.getId() == null) {
                String shortKey = field.getShortKey();
                if (Util.isEmpty(shortKey)) {
                    String name = field.getName();
                    if (Util.isEmpty(name)) {
                        continue;
                    }
                    shortKey = field.getName();
                }
                field.setId(shortKey);
            }
            head.put("key", field.getId());
            head.put("name", field.getText());
            head.put("width", 3840);
            head.put("comsExportHeaderIndex", headerIndex++);
            headers.add(head);
        }

        return headers;
    }

}
