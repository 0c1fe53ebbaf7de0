package com.zalmevel.ebuilder.common.function.logger;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.function.logger.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.common.function.logger.LogEntity;
import com.zalmevel.ebuilder.common.function.logger.LogOperateType;
import com.zalmevel.ebuilder.common.handler.EBComponentHandler;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.designer.sdk.support.*;
import java.util.Iterator;
import java.util.List;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

public interface LogService {
    /**
     * One module for the whole list, so entries of different modules need separate calls.
     */
    void saveLog(BelongModule moduleType, List<LogEntity> logEntities);
}
