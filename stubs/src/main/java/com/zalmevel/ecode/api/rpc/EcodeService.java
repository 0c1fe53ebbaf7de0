// Stand-in for EcodeService of the ecode (front-end code) server (not in this repository); members as the parts use them.
package com.zalmevel.ecode.api.rpc;

import com.zalmevel.ecode.api.dto.AppMergeRpcDto;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.ecode.api.dto.ImportEcodeDto;
import java.util.List;

public interface EcodeService {
    Long create(FolderDto arg0);
    Boolean update(FolderDto arg0);
    Boolean updateSimpleReactApp(FolderDto arg0);
    FolderDto queryByApp(FolderDto arg0);
    FolderDto mergeWithName(AppMergeRpcDto arg0);
    List<FolderDto> mergeAppWithNameNonTransaction(AppMergeRpcDto arg0);
    FolderDto importEcodeRpc(String arg0, Long arg1, Long arg2);
    FolderDto importEcodeRpc(ImportEcodeDto arg0);
    Boolean deleteCode(CodeDto arg0);
}
