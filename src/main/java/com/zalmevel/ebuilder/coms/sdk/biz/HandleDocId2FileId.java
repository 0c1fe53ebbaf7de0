/*
 * Converts a comma-separated list of entity ids into file ids by asking the remote file client for
 * the files attached to each id as an ebuilderform entity.
 */
package com.zalmevel.ebuilder.coms.sdk.biz;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.remote.FileClientService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.EntityType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class HandleDocId2FileId {

    @RpcReference
    private FileClientService fileClientService;

    /**
     * The parts keep their order and count. A part with no files is returned unchanged; otherwise
     * the first file's id is used, or -1 if that entry is empty. For example, "12,34", where only
     * 12 has files, gives that file's id followed by ",34".
     */
    public String handle(String values) {
        String result = Arrays.stream(values.split(",")).map(s -> {
            Long fileId = -1L;
            List<FileObj> fileByEntity = fileClientService.getFileByEntity(Util.getLongValue(s), EntityType.ebuilderform);
            if (Util.isEmpty(fileByEntity)) {
                return s;
            }
            FileObj fileObj = fileByEntity.get(0);
            if (Util.isNotEmpty(fileObj)) {
                fileId = fileObj.getFileid();
            }
            return fileId + "";
        }).collect(Collectors.joining(","));
        return result;
    }

}
