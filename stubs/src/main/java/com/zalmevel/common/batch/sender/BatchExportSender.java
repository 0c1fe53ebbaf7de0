// Stand-in for the platform's batch-export server client. That server (which builds and stores the export files)
// is not part of this program: its work is done here, in process. The pages of a job (chunks with index and total)
// are gathered per sheet; with the last one the Excel file is written (a header row of the headers' names, then
// each row's values under the headers' keys, merged cells as sent) and kept in the program's file store, whose
// id the job's message then carries.
package com.zalmevel.common.batch.sender;

import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.common.batch.entity.BatchFile;
import com.zalmevel.common.batch.entity.ExcelSheet;
import com.zalmevel.common.batch.entity.MergeSheet;
import com.zalmevel.common.batch.utils.FileUtils;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.eteams.file.client.remote.UploadClientService;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class BatchExportSender {

    private static final Logger LOG = LoggerFactory.getLogger(BatchExportSender.class);

    /** The sheets gathered so far of each job not yet written, by task and business id. */
    private final Map<String, List<ExcelSheet>> jobs = new ConcurrentHashMap<>();

    private final UploadClientService uploadClient;

    public BatchExportSender(UploadClientService uploadClient) {
        this.uploadClient = uploadClient;
    }

    /** Takes one page of the job; with its last page the file is written. Answers whether the job was taken. */
    public boolean sendShardBatchExport(BatchDocumentMessage message) {
        BatchFile batchFile = message.getBatchFile();
        if (batchFile == null || batchFile.getExcelSheets() == null) {
            LOG.warn("batch export job {} of {} has no file", message.getBatchTaskId(), message.getModule());
            return false;
        }
        String job = message.getBatchTaskId() + "/" + message.getBizId();
        List<ExcelSheet> sheets = jobs.computeIfAbsent(job, key -> new ArrayList<>());
        synchronized (sheets) {
            gather(sheets, batchFile.getExcelSheets());
            boolean last = !message.isChunk() || message.getIndex() == null || message.getTotal() == null
                    || message.getIndex() >= message.getTotal();
            if (!last) {
                return true;
            }
            jobs.remove(job);
            try {
                String name = batchFile.getName() + ".xlsx";
                RemoteUploadParam param = new RemoteUploadParam(name, String.valueOf(message.getBizId()), message.getModule());
                param.setTenantKey(message.getTenantKey());
                FileObj file = uploadClient.remoteUpload(write(sheets), message.getUserId(), FileUtils.getContentType(name), param);
                message.setFileId(String.valueOf(file.getId()));
                LOG.info("batch export job {} of {} written as file {}", message.getBatchTaskId(), message.getModule(), file.getId());
                return true;
            } catch (IOException | RuntimeException e) {
                LOG.error("batch export job {} of {} not written", message.getBatchTaskId(), message.getModule(), e);
                return false;
            }
        }
    }

    /** Adds a page's rows and merged cells to the job's sheets (the same sheets, in the same order, on every page). */
    private static void gather(List<ExcelSheet> sheets, List<ExcelSheet> page) {
        for (int i = 0; i < page.size(); i++) {
            ExcelSheet sent = page.get(i);
            if (sheets.size() <= i) {
                ExcelSheet sheet = new ExcelSheet();
                sheet.setName(sent.getName());
                sheet.setHeader(sent.getHeader());
                sheet.setData(new ArrayList<>());
                sheet.setMergeSheets(new ArrayList<>());
                sheets.add(sheet);
            }
            ExcelSheet sheet = sheets.get(i);
            if (sent.getData() != null) {
                sheet.getData().addAll(sent.getData());
            }
            if (sent.getMergeSheets() != null) {
                sheet.getMergeSheets().addAll(sent.getMergeSheets());
            }
        }
    }

    private static byte[] write(List<ExcelSheet> sheets) throws IOException {
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (ExcelSheet excelSheet : sheets) {
                Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(excelSheet.getName()));
                List<Map> header = excelSheet.getHeader() == null ? new ArrayList<>() : excelSheet.getHeader();
                Row titles = sheet.createRow(0);
                for (int col = 0; col < header.size(); col++) {
                    titles.createCell(col).setCellValue(text(header.get(col).get("name")));
                }
                int rowIndex = 1;
                for (Map<String, Object> data : excelSheet.getData()) {
                    Row row = sheet.createRow(rowIndex++);
                    for (int col = 0; col < header.size(); col++) {
                        row.createCell(col).setCellValue(text(data.get(text(header.get(col).get("key")))));
                    }
                }
                for (MergeSheet merge : excelSheet.getMergeSheets()) {
                    if (merge.getLastRow() > merge.getFirstRow() || merge.getLastCol() > merge.getFirstCol()) {
                        sheet.addMergedRegion(new CellRangeAddress(merge.getFirstRow(), merge.getLastRow(), merge.getFirstCol(), merge.getLastCol()));
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
