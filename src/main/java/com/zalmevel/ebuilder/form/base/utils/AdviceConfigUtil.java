/*
 * Extends a caller-supplied list of advice beans with beans built from stored advice-configuration
 * records of one type for the given user. The input list is copied, so the caller's list is not
 * changed. Each record of type EBUILDERBROWSER becomes an EbuilderBrowserAdviceBean that takes its
 * field id, bean name and group from the record's businessId, beanName and dubboGroup. Records of
 * any other type are ignored.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.base.config.IDataAdviceBean;
import com.zalmevel.ebuilder.form.base.config.refresh.EbuilderListConfig;
import com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums.AdviceConfigTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.adviceconfig.po.AdviceConfigPO;
import com.zalmevel.ebuilder.form.core.service.adviceconfig.AdviceConfigBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AdviceConfigUtil<T extends IDataAdviceBean> {

    @Autowired
    private AdviceConfigBaseService adviceConfigBaseService;

    private static final Logger logger = LoggerFactory.getLogger(AdviceConfigUtil.class);

    public List<T> getAdviceConfigs(List<T> adviceBeans, SimpleEmployee user,AdviceConfigTypeEnum adviceConfigTypeEnum) {
        List<T> result = new ArrayList<>(adviceBeans);
        try{
            // Util.emptyOr supplies a new empty list as the fallback, so the loop always has
            // something to iterate.
            List<AdviceConfigPO> advicesConfigs = Util.emptyOr(adviceConfigBaseService.getAdvicesConfigByType(adviceConfigTypeEnum.name(), user), new ArrayList<>());
            for (AdviceConfigPO advicesConfig : advicesConfigs) {
                AdviceConfigTypeEnum adviceType = advicesConfig.getAdviceType();
                // Switching on a null adviceType throws NullPointerException. That exception is
                // caught below, so records after it are skipped.
                switch (adviceType) {
                    case EBUILDERBROWSER:
                        EbuilderListConfig.EbuilderBrowserAdviceBean browserAdviceBean = new EbuilderListConfig.EbuilderBrowserAdviceBean();
                        browserAdviceBean.setFieldId(advicesConfig.getBusinessId());
                        browserAdviceBean.setBeanName(advicesConfig.getBeanName());
                        browserAdviceBean.setGroup(advicesConfig.getDubboGroup());
                        // This is an unchecked cast. If T is not a supertype of
                        // EbuilderBrowserAdviceBean, the error only appears later, where an
                        // element is read as T.
                        result.add((T) browserAdviceBean);
                        break;
                    default:
                        break;
                }
            }
        }catch(Exception e){
            // Any failure is only logged, and the method returns the input beans plus whatever was
            // added before the failure.
            logger.error("getAdviceConfigs error",e);
        }
        return result;
    }

}
