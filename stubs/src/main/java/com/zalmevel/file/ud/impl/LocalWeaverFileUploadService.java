// Stand-in for the file upload server: keeps uploaded files on the local disk of this program.
package com.zalmevel.file.ud.impl;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.WeaverFileUploadService;
import com.zalmevel.file.ud.common.WeaApiResult;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import com.zalmevel.common.distribution.genid.IdGenerator;

/** Writes each upload to file.store.dir (default: ebuilder-files in the temp dir) as <id>.<type>; the id is time-based and unique. */
@Service
public class LocalWeaverFileUploadService implements WeaverFileUploadService {

    @Value("${file.store.dir:${java.io.tmpdir}/ebuilder-files}")
    private String storageDir;


    @Override
    public WeaApiResult<FileObj> upload(byte[] content, Long employeeId, String fileType, RemoteUploadParam param) {
        long id = IdGenerator.generate();
        String name = param != null && param.getFileName() != null ? param.getFileName() : id + "." + fileType;
        try {
            Path dir = Paths.get(storageDir);
            Files.createDirectories(dir);
            Files.write(dir.resolve(id + "." + fileType), content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FileObj obj = new FileObj();
        obj.setId(id);
        obj.setFileid(id);
        obj.setName(name);
        obj.getMap().put("employeeId", employeeId);
        obj.getMap().put("size", content.length);
        return WeaApiResult.ok(obj);
    }
}
