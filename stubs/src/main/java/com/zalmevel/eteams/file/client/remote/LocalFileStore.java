// Stand-in for the file server (upload, download, look-up) (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.remote;

import com.alibaba.fastjson.JSON;
import com.zalmevel.eteams.file.client.file.AttachMessageObj;
import com.zalmevel.eteams.file.client.file.FileData;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.FileInfoParam;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileDownloadService;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.teams.domain.EntityType;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * The file server of this program: files are kept in a local directory (setting file.store.dir),
 * each as {id}.bin with its description in {id}.json.
 */
@Service
public class LocalFileStore implements FileClientService, FileDownloadClient, UploadClientService, FileDownloadService, FileUploadService {

    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    @Value("${file.store.dir:${java.io.tmpdir}/ebuilder-files}")
    private String dir;

    @Override
    public FileObj remoteUpload(byte[] data, Long employeeId, String contentType, RemoteUploadParam param) {
        return store(data, employeeId, contentType, param);
    }

    @Override
    public FileObj uploadLocalFile(byte[] data, Long employeeId, String contentType, RemoteUploadParam param) {
        return store(data, employeeId, contentType, param);
    }

    @Override
    public FileData downloadFile(Long fileId) {
        return read(fileId);
    }

    @Override
    public FileData downloadFileCross(Long fileId) {
        return read(fileId);
    }

    @Override
    public FileData getFileByte(Long fileId) {
        return read(fileId);
    }

    @Override
    public List<FileObj> findFileObjList(List<Long> fileIds) {
        return getByIds(fileIds);
    }

    @Override
    public List<FileObj> getByIds(List<Long> fileIds) {
        List<FileObj> files = new ArrayList<>();
        if (fileIds != null) {
            for (Long id : fileIds) {
                FileObj obj = describe(id);
                if (obj != null) {
                    files.add(obj);
                }
            }
        }
        return files;
    }

    @Override
    public List<FileObj> getFileByEntity(Long refId, EntityType entityType) {
        List<FileObj> files = new ArrayList<>();
        File[] descriptions = root().listFiles((d, name) -> name.endsWith(".json"));
        if (descriptions == null || refId == null) {
            return files;
        }
        for (File f : descriptions) {
            FileObj obj = describe(Long.valueOf(f.getName().substring(0, f.getName().length() - 5)));
            if (obj != null && String.valueOf(refId).equals(String.valueOf(obj.getMap().get("refId")))
                    && (entityType == null || entityType.name().equals(obj.getMap().get("module")))) {
                files.add(obj);
            }
        }
        return files;
    }

    private synchronized FileObj store(byte[] data, Long employeeId, String contentType, RemoteUploadParam param) {
        long id = ids.incrementAndGet();
        FileObj obj = new FileObj();
        obj.setId(id);
        obj.setFileid(id);
        obj.setName(param != null ? param.getFileName() : String.valueOf(id));
        obj.getMap().put("creator", employeeId);
        obj.getMap().put("contentType", contentType);
        obj.setUploadEmployeeId(employeeId);
        obj.setContentType(contentType);
        if (param != null) {
            obj.getMap().put("refId", param.getRefId());
            obj.getMap().put("module", param.getModule());
            obj.getMap().put("tenantKey", param.getTenantKey());
            obj.setRefId(toLong(param.getRefId()));
            obj.setModule(Arrays.stream(EntityType.values()).filter(t -> t.name().equals(param.getModule())).findFirst().orElse(null));
            obj.setTenantKey(param.getTenantKey());
        }
        try {
            Files.write(new File(root(), id + ".bin").toPath(), data == null ? new byte[0] : data);
            Files.write(new File(root(), id + ".json").toPath(), JSON.toJSONString(obj).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("file store: cannot write file " + id, e);
        }
        return obj;
    }

    private static Long toLong(String value) {
        try {
            return value == null || value.isEmpty() ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void save(FileObj obj) {
        try {
            Files.write(new File(root(), obj.getId() + ".json").toPath(), JSON.toJSONString(obj).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("file store: cannot write file " + obj.getId(), e);
        }
    }

    /** The descriptions of every stored file. */
    private List<FileObj> all() {
        List<FileObj> files = new ArrayList<>();
        File[] descriptions = root().listFiles((d, name) -> name.endsWith(".json"));
        if (descriptions != null) {
            for (File f : descriptions) {
                FileObj obj = describe(Long.valueOf(f.getName().substring(0, f.getName().length() - 5)));
                if (obj != null) {
                    files.add(obj);
                }
            }
        }
        return files;
    }

    @Override
    public List<FileObj> findByRefIds(List<Long> refIds) {
        List<FileObj> files = new ArrayList<>();
        if (refIds == null || refIds.isEmpty()) {
            return files;
        }
        for (FileObj obj : all()) {
            Long refId = obj.getRefId() != null ? obj.getRefId() : toLong(String.valueOf(obj.getMap().get("refId")));
            if (refId != null && refIds.contains(refId)) {
                files.add(obj);
            }
        }
        return files;
    }

    @Override
    public void delete(List<Long> fileIds, Integer status) {
        if (fileIds == null) {
            return;
        }
        for (Long id : fileIds) {
            new File(root(), id + ".bin").delete();
            new File(root(), id + ".json").delete();
        }
    }

    @Override
    public synchronized void updateRefId(Long refId, Long[] fileIds, String source) {
        if (fileIds == null) {
            return;
        }
        for (Long id : fileIds) {
            FileObj obj = describe(id);
            if (obj != null) {
                obj.setRefId(refId);
                obj.getMap().put("refId", refId == null ? null : String.valueOf(refId));
                obj.getMap().put("source", source);
                save(obj);
            }
        }
    }

    @Override
    public List<FileObj> findFileObjs(String tenantKey, List<Long> fileIds, Long userId) {
        return getByIds(fileIds).stream()
                .filter(f -> tenantKey == null || f.getTenantKey() == null || tenantKey.equals(f.getTenantKey()))
                .collect(Collectors.toList());
    }

    @Override
    public FileObj get(Long fileId) {
        return describe(fileId);
    }

    @Override
    public List<FileObj> getByIdsParam(List<Long> fileIds, FileInfoParam param) {
        return getByIds(fileIds);
    }

    @Override
    public FileObj getById(Long fileId) {
        return describe(fileId);
    }

    @Override
    public FileObj getFileObjById(Long fileId, Long userId) {
        return describe(fileId);
    }

    @Override
    public FileData getFileByte(Long fileId, String tenantKey) {
        return read(fileId);
    }

    /** The address of a file is that of its bytes in the store. */
    @Override
    public AttachMessageObj getImUrlById(Long fileId, String tenantKey, List<String> docTypes) {
        FileObj obj = describe(fileId);
        if (obj == null) {
            return null;
        }
        AttachMessageObj message = new AttachMessageObj();
        message.setFileId(obj.getId());
        message.setName(obj.getName());
        String name = obj.getName() == null ? "" : obj.getName();
        String type = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        if (docTypes == null || docTypes.isEmpty() || docTypes.contains(type)) {
            message.setUrl(new File(root(), obj.getId() + ".bin").toURI().toString());
        }
        return message;
    }

    private FileData read(Long fileId) {
        FileObj obj = describe(fileId);
        if (obj == null) {
            return null;
        }
        try {
            return new FileData(obj, Files.readAllBytes(new File(root(), fileId + ".bin").toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException("file store: cannot read file " + fileId, e);
        }
    }

    private FileObj describe(Long fileId) {
        File f = new File(root(), fileId + ".json");
        if (fileId == null || !f.isFile()) {
            return null;
        }
        try {
            return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), FileObj.class);
        } catch (IOException e) {
            throw new UncheckedIOException("file store: cannot read file " + fileId, e);
        }
    }

    private File root() {
        File root = new File(dir);
        root.mkdirs();
        return root;
    }
}
