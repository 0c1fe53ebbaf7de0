/*
 * Provides shared helpers for the permission checks that FileRightHandler runs as a chain. The
 * helpers turn a single flag or a FileRight into a map from file operation to allowed, work out
 * which data record a request refers to, compare the current employee against a fixed ID, and load
 * the file object once per context. Subclasses implement process and pass these maps to the
 * context's putResut. The file object fetched over RPC is cached on the context, so later
 * processes in the same request reuse it instead of fetching again.
 */
package com.zalmevel.ebuilder.form.fileright;

import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.eteams.file.client.constant.FileOpType;
import com.zalmevel.eteams.file.client.file.FileObj;

import java.util.HashMap;
import java.util.Objects;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbsFileRightProcess implements FileRightProcess {

    /**
     * Optional link to a following process; FileRightHandler runs its own ordered list and does
     * not read this field.
     */
    protected AbsFileRightProcess nextRequest;

    @Autowired
    private FileClientRPCService fileClientRPCService;

    public AbsFileRightProcess getNextRequest() {
        return nextRequest;
    }

    public void setNextRequest(AbsFileRightProcess nextRequest) {
        this.nextRequest = nextRequest;
    }


    /**
     * Grants preview, download and upload together when flag is 1, and denies all three for any
     * other value. Other operations are left out of the map, so putResut leaves them unchanged.
     */
    protected HashMap<FileOpType, Boolean> getResult(Integer flag) {
        HashMap<FileOpType, Boolean> result = new HashMap<>();
        result.put(FileOpType.preview, 1 == flag);
        result.put(FileOpType.download, 1 == flag);
        result.put(FileOpType.upload, 1 == flag);
        return result;
    }

    /**
     * Upload is allowed when either preview or download is allowed. Rename is only added, as true,
     * when edit is allowed. Print, downloadDoc and printDoc are only added when the FileRight
     * gives a non-null value, so a missing key leaves the context's earlier answer in place.
     */
    protected HashMap<FileOpType, Boolean> getFileRightResult(FileRight right) {

        HashMap<FileOpType, Boolean> result = new HashMap<>();
        boolean flevel = right.isFileRead();
        boolean flevel2 = right.isFileDownload();
        boolean flevel3 = right.isFileEdit();
        boolean delete = right.isFileDelete();
        result.put(FileOpType.preview, flevel);
        result.put(FileOpType.download, flevel2);
        //可预览或可下载就可以上传
        result.put(FileOpType.upload, flevel || flevel2);
        result.put(FileOpType.edit, flevel3);

        //可删除性
        result.put(FileOpType.delete, delete);
        if (flevel3) {
            result.put(FileOpType.rename, true);
        }

        Boolean printRight = right.isFilePrint();
        if (printRight!=null) {
            result.put(FileOpType.print, printRight);
        }

        final Boolean downloadDoc = right.getDownloadDoc();
        if (downloadDoc != null) {
            result.put(FileOpType.downloadDoc, downloadDoc);
        }
        final Boolean printDoc = right.getPrintDoc();
        if(printDoc != null) {
            result.put(FileOpType.printDoc, printDoc);
        }

        return result;

    }

    /**
     * Chooses the record ID in priority order: newDataId from the custom parameter when it is
     * non-empty, otherwise its dataId, otherwise the context's refId. For example, dataId 12 with
     * newDataId 34 yields 34, and both empty yields refId.
     */
    @Nullable
    public Long getDataId(FileRightContext context) {
        PermissionCustomParam customParam = context.getCustomParam();
        String newDataId = customParam.getNewDataId();
        Long dataId = Util.getLongValue(customParam.getDataId(), null);
        if (Util.isNotEmpty(newDataId)) {
            dataId = Util.getLongValue(newDataId, null);
        }
        if (Util.isEmpty(dataId)) {
            dataId = context.getRefId();
        }

        return dataId;
    }

    /**
     * True only when the current employee ID equals the fixed value -999999.
     */
    public boolean checkPapi(FileRightContext context) {
        return Objects.equals(-999999L, context.getCurrentEmployeeId());
    }

    /**
     * Fetches the file over RPC on the first call and stores it on the context. A null answer is
     * not cached, so the next call fetches again.
     */
    public FileObj getFileObjWithContent(FileRightContext context) {
        FileObj fileObj = context.getFileObj();
        if (fileObj == null) {
            fileObj = fileClientRPCService.get(context.getFileId());
            context.setFileObj(fileObj);
        }
        return fileObj;
    }

}
