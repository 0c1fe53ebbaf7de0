package com.zalmevel.ebuilder.common.installer.handle.parent;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.map.bridge.EiSpringBeanBridge;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.HrmIeTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbFailCallbackInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbForeignKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbRecordUpdateIdMapServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbUpdateBeforeKfInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.data.*;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.DataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallerUtils;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCusMappingService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerOrgMappingHandleService;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.EbInstallerCrossServerUtils;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

public interface EbInstallerHandleService {
    boolean prePrimaryKeyHandle(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext);

    boolean updateBeforeFkHandle(EbUpdateBeforeKfInstallerServiceContext ebUpdateBeforeKfInstallerServiceContext);

    boolean foreignKeyHandle(EbForeignKeyInstallerServiceContext foreignKeyContext);

    boolean preHandle(EbPreInstallerServiceContext ebPreInstallerContext);

    boolean preMainHandle(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext);

    boolean preRecordUpdateIdMapHandle(EbRecordUpdateIdMapServiceContext ebRecordUpdateIdMapServiceContext);

    boolean preTableHandle(EbPreTableInstallerServiceContext ebPreTableInstallerServiceContext);

    boolean postTableHandle(EbPostTableInstallerServiceContext ebPostTableInstallerServiceContext);

    boolean postHandle(EbPostInstallerServiceContext ebPostInstallerServiceContext);

    void failCallBack(EbFailCallbackInstallerServiceContext ebFailCallbackInstallerServiceContext);

    boolean postFinalHandle(PostProcessContext postProcessContext);

    boolean postRowHandle(EbPostRowInstallerServiceContext ebPostRowInstallerServiceContext);

    boolean preRowHandle(EbPreRowInstallerServiceContext ebPreRowInstallerServiceContext);

}
