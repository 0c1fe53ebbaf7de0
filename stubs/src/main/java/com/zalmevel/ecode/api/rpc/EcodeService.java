// Stand-in for EcodeService of the ecode (front-end code) server (not in this repository); members as the parts use them.
package com.zalmevel.ecode.api.rpc;

import com.zalmevel.ecode.api.dto.AppMergeRpcDto;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.ecode.api.dto.ImportEcodeDto;
import java.util.List;

public interface EcodeService {
    Long create(FolderDto app);
    Boolean update(FolderDto app);
    Boolean updateSimpleReactApp(FolderDto app);
    FolderDto queryByApp(FolderDto folderDto);
    FolderDto mergeWithName(AppMergeRpcDto appMergeRpcDto);
    List<FolderDto> mergeAppWithNameNonTransaction(AppMergeRpcDto appMergeRpcDto);
    FolderDto importEcodeRpc(String tenantKey, Long employeeId, Long fileId);
    FolderDto importEcodeRpc(ImportEcodeDto importEcodeDto);
    Boolean deleteCode(CodeDto codeDto);
}
