// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.remote;

import com.zalmevel.eteams.file.client.param.FileInfoParam;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.EntityType;

import java.util.List;

/** Looks up stored files. */
public interface FileClientService {
    List<FileObj> findFileObjList(List<Long> ids);

    List<FileObj> getByIds(List<Long> ids);

    /** Files uploaded for the given object of the given module. */
    List<FileObj> getFileByEntity(Long refId, EntityType entityType);

    /** Files that belong to any of the things. */
    List<FileObj> findByRefIds(List<Long> refIds);

    /** Deletes the files (status: the state the caller records, the files go either way). */
    void delete(List<Long> ids, Integer status);

    /** Makes the files belong to the thing. */
    void updateRefId(Long refId, Long[] fileIds, String source);

    /** The files of a tenant as a user asks for them. */
    List<FileObj> findFileObjs(String tenantKey, List<Long> ids, Long userId);

    FileObj get(Long id);

    List<FileObj> getByIdsParam(List<Long> ids, FileInfoParam param);

    FileObj getById(Long id);

    FileObj getFileObjById(Long id, Long userId);
}
