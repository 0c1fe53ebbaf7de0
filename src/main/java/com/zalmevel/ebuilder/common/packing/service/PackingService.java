package com.zalmevel.ebuilder.common.packing.service;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.CaseInsensitiveMap;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.batch.service.BatchFileUploadService;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.bean.IeLinkIdDTO;
import com.zalmevel.common.ei.bean.submodule.ParseSubExportParam;
import com.zalmevel.common.ei.bean.submodule.SubModuleDetail;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.ExportConfigDetail;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiSubTableUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.ebexportcheck.EBExportI18nCheck;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.packing.common.bean.ContrastExportConfig;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingRecordDetail;
import com.zalmevel.ebuilder.common.packing.common.bean.EbuilderPackingStatus;
import com.zalmevel.ebuilder.common.packing.common.config.PackingSysConfig;
import com.zalmevel.ebuilder.common.packing.common.consts.EbuilderPackingConst;
import com.zalmevel.ebuilder.common.packing.common.enums.PackingProcessI18nEnum;
import com.zalmevel.ebuilder.common.packing.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.packing.common.param.CacheServerDataIdParam;
import com.zalmevel.ebuilder.common.packing.common.param.PackingCrossServiceParam;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderEcodeDto;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingFinalResultContext;
import com.zalmevel.ebuilder.common.packing.dto.PackingGitInfo;
import com.zalmevel.ebuilder.common.packing.dto.ToResolveDataDto;
import com.zalmevel.ebuilder.common.packing.handle.context.EbCrossServiceWhereRelationContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPostPackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.context.EbPrePackingServiceContext;
import com.zalmevel.ebuilder.common.packing.handle.parent.EbPackingHandleService;
import com.zalmevel.ebuilder.common.packing.handle.util.EbPackingUtils;
import com.zalmevel.ebuilder.common.packing.service.IPackingCommonService;
import com.zalmevel.ebuilder.common.packing.service.PackingDynamicQueueService;
import com.zalmevel.ebuilder.common.packing.service.QueryDatasService;
import com.zalmevel.ebuilder.common.packing.service.business.global.IPackingGlobalConfigService;
import com.zalmevel.ebuilder.common.packing.service.business.multilingualism.EiMultilingualismHandleService;
import com.zalmevel.ebuilder.common.packing.service.impl.*;
import com.zalmevel.ebuilder.common.packing.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.packing.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingAuthUtil;
import com.zalmevel.ebuilder.common.packing.utils.PackingUtil;
import com.zalmevel.ebuilder.common.packing.utils.RedisKeyUtils;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.git.api.entity.GitAction;
import com.zalmevel.ebuilder.git.api.entity.GitCommitRequest;
import com.zalmevel.ebuilder.git.api.entity.GitCommitResponse;
import com.zalmevel.ebuilder.git.api.entity.GitRepositoryTreeRequest;
import com.zalmevel.ebuilder.git.api.entity.GitRepositoryTreeResponse;
import com.zalmevel.ebuilder.git.api.enums.GitCommitActionEnum;
import com.zalmevel.ebuilder.git.api.util.GitRestApiUtil;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.eteams.file.client.param.RemoteUploadParam;
import com.zalmevel.file.ud.api.FileUploadService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.EntityType;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * The packing operations of a service, as named: running a packing task, uploading its data as
 * files, caching large values per task, the final-result callback and the cross-service where
 * conditions.
 */
public interface PackingService {
    void handlePackingTask(EbuilderPackingContext packingContext);

    /**
     * The three upload methods differ only in the form of the content (JSON text, any object, raw
     * bytes); each takes a file name and the employee id the upload is made for, and answers a
     * Long.
     */
    Long uploadJsonData(String jsonData, String fileName, Long employeeId);

    Long uploadObjectData(Object data, String fileName, Long employeeId);

    Long uploadByteData(byte[] btArr, String fileName, Long employeeId);

    /**
     * Takes the final result of a packing task in a context object.
     */
    void packingFinalResultCallback(PackingFinalResultContext finalResultContext);

    /**
     * The value is cached per task, module key and key for the given time; the boolean answers
     * whether it was cached. parseSupport is passed through to the caching as it stands.
     */
    boolean cacheBigData(String taskId, boolean parseSupport, String moduleKey, String key, Object value, int time);

    /**
     * Reads back what cacheBigData stored; call it with the same task id, parseSupport, module key
     * and key.
     */
    Object getCacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key);

    /**
     * The parameter object carries both the request and the place for the answer, since the method
     * returns nothing.
     */
    void getCrossServiceWhere(PackingCrossServiceParam crossServiceParam);

    /**
     * Answers a String for the ids given in the request.
     */
    String cacheServerDataId(CacheServerDataIdParam requestParam);
}
