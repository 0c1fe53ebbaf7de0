/*
 * Checks the form client's fallback services against the Spring context, then drives several of
 * them with advice beans registered at run time. One test scans three package roots for classes
 * named Default…Service, …Impl or …Rest. For each one, it asserts that the class's first interface
 * resolves to a single bean, which is either that class or an implementation not named Default.
 * The other tests register anonymous advice implementations as singletons through register(), then
 * call the autowired service with that bean's name, or an AI ability, in the request. Each advice
 * test also sends a request with no name or an unknown one, which answers null or throws.
 */
package com.zalmevel.ebuilder.form.client.service;

import com.zalmevel.ebuilder.form.client.ai.advice.AiChatAdviceService;
import com.zalmevel.ebuilder.form.client.ai.advice.annotation.AIIntention;
import com.zalmevel.ebuilder.form.client.ai.advice.factory.IAIChatInterceptor;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatParams;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAIChatResult;
import com.zalmevel.ebuilder.form.client.entity.browser.enums.BrowserActionType;
import com.zalmevel.ebuilder.form.client.service.batch.ExportAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.batch.ImportAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.batch.advice.ExportDataAdvice;
import com.zalmevel.ebuilder.form.client.service.batch.advice.ImportDataAdvice;
import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseExportDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseImportDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.browser.EbuilderBrowserAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.browser.advice.EbuilderBrowserSearchAdvice;
import com.zalmevel.ebuilder.form.client.service.browser.dto.EbuilderBrowserCustomSearchDto;
import com.zalmevel.ebuilder.form.client.service.browser.vo.EbuilderBrowserSearchVo;
import com.zalmevel.ebuilder.form.client.service.list.advice.ListDataAdvice;
import com.zalmevel.ebuilder.form.client.service.list.advice.ListDataAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.AfterListDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.BeforeListDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.watermark.GetWatermarkReq;
import com.zalmevel.ebuilder.form.client.service.watermark.WatermarkDubboService;
import com.zalmevel.ebuilder.form.entity.ai.ChatMessageRequest;
import com.zalmevel.ebuilder.form.entity.ai.enums.IntentionTypeEnum;
import com.zalmevel.framework.context.WeaverSpringContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.RegexPatternTypeFilter;

import java.util.Collections;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

/** The form client's default client services: each serves its interface where the form service has no implementation of it. */
@SpringBootTest
class FormClientDefaultServicesTest {

    /**
     * Used only by the scan test, to resolve each scanned interface to its bean.
     */
    @Autowired
    private ApplicationContext context;
    @Autowired
    private ListDataAdviceDubboService listAdvice;
    @Autowired
    private ExportAdviceDubboService exportAdvice;
    @Autowired
    private ImportAdviceDubboService importAdvice;
    @Autowired
    private EbuilderBrowserAdviceDubboService browserAdvice;
    @Autowired
    private AiChatAdviceService aiChatAdvice;
    /**
     * Checked once, at the end of the scan test.
     */
    @Autowired
    private WatermarkDubboService watermark;

    /** the advice beans the default services look up by name live in the program's context */
    private static <T> T register(String name, T bean) {
        // The cast requires the static context to be configurable. registerSingleton adds an
        // instance that is already built, with no bean definition, so Spring applies no
        // post-processing or proxying to it.
        ConfigurableListableBeanFactory factory = ((ConfigurableApplicationContext) WeaverSpringContext.getContext()).getBeanFactory();
        // registerSingleton throws if the name is already taken, and a cached test context keeps
        // singletons between tests. A second registration under the same name is therefore
        // skipped, and the first instance keeps serving.
        if (!factory.containsSingleton(name)) {
            factory.registerSingleton(name, bean);
        }
        // The argument is returned even when registration was skipped, so on that path the
        // returned object is not the one that is registered.
        return bean;
    }

    @Test
    void everyDefaultClientServiceIsTheBeanOfItsInterface() throws Exception {
        // Passing false turns off the default component-annotation filters, so only the name
        // pattern below selects candidates.
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        // The pattern matches a last name segment that starts with Default and ends with Service,
        // Impl or Rest. For example, a.b.DefaultFooService matches, while a.b.DefaultFoo and
        // a.b.FooService do not.
        scanner.addIncludeFilter(new RegexPatternTypeFilter(Pattern.compile(".*\\.Default[^.]*(Service|Impl|Rest)")));
        int served = 0;
        for (String base : new String[]{"com.zalmevel.ebuilder.form.client", "com.zalmevel.ebuilder.flow", "com.zalmevel.ebuilder.teams.etform.remote"}) {
            for (BeanDefinition candidate : scanner.findCandidateComponents(base)) {
                Class<?> impl = Class.forName(candidate.getBeanClassName());
                // The class's first declared interface is taken as the API it serves.
                Class<?> api = impl.getInterfaces()[0];
                // getIfUnique answers null both when no bean implements the interface and when
                // several do without a primary one. The next assertion fails in either case.
                Object bean = context.getBeanProvider(api).getIfUnique();
                assertNotNull(bean, api.getName());
                // getTargetClass looks through AOP proxies, so the comparison is made against the
                // real class.
                Class<?> servedBy = AopUtils.getTargetClass(bean);
                // This passes when the default class itself is the bean, or when an implementation
                // whose name does not start with Default has taken its place.
                assertTrue(servedBy == impl || !servedBy.getSimpleName().startsWith("Default"), api.getName());
                served++;
            }
        }
        // The count pins how many default classes the three roots hold. Adding or removing one
        // changes the total, and the test fails until 53 is updated.
        assertEquals(53, served);
        // A request with no fields set still has to produce a non-null text watermark.
        assertNotNull(watermark.getWatermark(new GetWatermarkReq()).getTextWatermark());
    }

    @Test
    void listDataAdviceRunsTheNamedAdviceBean() {
        // beforeWhere builds a condition from the list id, and afterQuery copies listData into
        // displayData. Both outputs therefore show that the hook ran.
        register("testListAdvice", new ListDataAdvice() {
            @Override
            public String beforeWhere(BeforeListDataAdviceDto req) {
                return "t.list_id = " + req.getListId();
            }

            @Override
            public void afterQuery(AfterListDataAdviceDto req) {
                req.setDisplayData(req.getListData());
            }
        });
        BeforeListDataAdviceDto before = new BeforeListDataAdviceDto();
        before.setAdviceBeanName("testListAdvice");
        before.setListId(7L);
        before.setSql("old");
        // The advice's return value replaces the sql "old" set above. List id 7 gives t.list_id =
        // 7.
        assertEquals("t.list_id = 7", listAdvice.beforeWhere(before).getSql());
        // beforeQueryMul is not overridden in the anonymous advice, and the service's answer
        // carries a null sql.
        assertNull(listAdvice.beforeQueryMul(before).getSql());
        AfterListDataAdviceDto after = new AfterListDataAdviceDto();
        after.setAdviceBeanName("testListAdvice");
        after.setListData(Collections.singletonList(Collections.singletonMap("id", 1)));
        assertEquals(after.getListData(), listAdvice.afterQuery(after).getDisplayData());

        // With no bean name set, the service answers null.
        assertNull(listAdvice.beforeQuery(new BeforeListDataAdviceDto()));
        before.setAdviceBeanName("testNoSuchAdvice");
        // A name with no bean throws a RuntimeException whose message is fixed text plus the name.
        // The separator is a full-width colon, so the expected text must use that same character.
        assertEquals("bean not found：testNoSuchAdvice",
                assertThrows(RuntimeException.class, () -> listAdvice.beforeQuery(before)).getMessage());
    }

    @Test
    void exportAndImportAdviceRunTheHookTheEventFlagPicks() {
        // The two hooks write different index values, 1 and 2, so the result shows which one the
        // service called.
        register("testExportAdvice", new ExportDataAdvice() {
            @Override
            public void dataAdvice(BaseExportDataAdviceDto req) {
                req.setIndex(1);
            }

            @Override
            public void eventAdvice(BaseExportDataAdviceDto req) {
                req.setIndex(2);
            }
        });
        BaseExportDataAdviceDto export = new BaseExportDataAdviceDto();
        // The name carries a suffix after a colon, and the service still reaches testExportAdvice,
        // so only the part before the colon is used as the bean name.
        export.setAdviceBeanName("testExportAdvice:list");
        assertEquals(1, exportAdvice.dataAdvice(export).getIndex());
        // With event true, the request goes to eventAdvice. The test reads the index off the
        // request object it passed, so the service changes that object in place.
        export.setEvent(true);
        exportAdvice.dataAdvice(export);
        assertEquals(2, export.getIndex());

        register("testImportAdvice", new ImportDataAdvice() {
            @Override
            public void dataAdvice(BaseImportDataAdviceDto req) {
                req.setBreakOff(true);
                req.setErrorMessage("row " + req.getIndex() + " refused");
            }
        });
        // The fourth constructor argument, 3, comes back from getIndex, so the refusal message
        // reads "row 3 refused".
        BaseImportDataAdviceDto imp = new BaseImportDataAdviceDto("t1", 1L, 9L, 3, 5, "testImportAdvice", 11L);
        BaseImportDataAdviceDto answered = importAdvice.dataAdvice(imp);
        assertTrue(answered.isBreakOff());
        assertEquals("row 3 refused", answered.getErrorMessage());
        // An empty request with no bean name answers null.
        assertNull(importAdvice.dataAdvice(new BaseImportDataAdviceDto()));
        // The suffix after the colon is still ignored, but the part before it names no bean, so
        // the call throws.
        imp.setAdviceBeanName("testMissing:x");
        assertThrows(RuntimeException.class, () -> importAdvice.dataAdvice(imp));
    }

    @Test
    void browserAdviceRoutesByActionType() {
        // Each search hook returns something distinct: the search key echoed as name, null, or a
        // count of 42.
        register("testBrowserAdvice", new EbuilderBrowserSearchAdvice() {
            @Override
            public EbuilderBrowserSearchVo getBrowserDataAndCompleteData(EbuilderBrowserCustomSearchDto dto) {
                EbuilderBrowserSearchVo vo = new EbuilderBrowserSearchVo();
                vo.setSearchData(Collections.singletonList(Collections.singletonMap("name", dto.getSearchKey())));
                return vo;
            }

            @Override
            public EbuilderBrowserSearchVo getSelectBrowserDatas(EbuilderBrowserCustomSearchDto dto) {
                return null;
            }

            @Override
            public EbuilderBrowserSearchVo getBrowserDataCount(EbuilderBrowserCustomSearchDto dto) {
                EbuilderBrowserSearchVo vo = new EbuilderBrowserSearchVo();
                vo.setCount(42);
                return vo;
            }
        });
        EbuilderBrowserCustomSearchDto auto = new EbuilderBrowserCustomSearchDto("t1", 1L, "testBrowserAdvice", BrowserActionType.browserAutoComplete);
        auto.setSearchKey("Ann");
        // The action type picks the hook. browserAutoComplete reaches
        // getBrowserDataAndCompleteData, which echoes Ann back as name.
        assertEquals("Ann", browserAdvice.dataAdvice(auto).getSearchData().get(0).get("name"));
        assertEquals(42, browserAdvice.dataAdvice(new EbuilderBrowserCustomSearchDto("t1", 1L, "testBrowserAdvice", BrowserActionType.getTotal)).getCount());
        // A null action type, or an empty bean name on the next line, answers null, while a name
        // with no bean throws.
        assertNull(browserAdvice.dataAdvice(new EbuilderBrowserCustomSearchDto("t1", 1L, "testBrowserAdvice", null)));
        assertNull(browserAdvice.dataAdvice(new EbuilderBrowserCustomSearchDto("t1", 1L, "", BrowserActionType.getTotal)));
        assertThrows(RuntimeException.class, () -> browserAdvice.dataAdvice(
                new EbuilderBrowserCustomSearchDto("t1", 1L, "testNothing", BrowserActionType.getTotal)));
    }

    /**
     * The annotation ties this interceptor to the mockData intention. preHandle hands back the
     * same params object, so the test can check it with assertSame.
     */
    @AIIntention(IntentionTypeEnum.mockData)
    static class MockDataInterceptor implements IAIChatInterceptor {
        @Override
        public EBAIChatParams preHandle(ChatMessageRequest request, EBAIChatParams params, SimpleEmployee employee) {
            return params;
        }

        @Override
        public <T> EBAIChatResult<T> postHandle(ChatMessageRequest request, EBAIChatResult<T> result, SimpleEmployee employee) {
            return null;
        }
    }

    @Test
    void aiChatAdviceUsesTheInterceptorOfTheAbility() {
        // The request below names an ability rather than a bean, so the registered name plays no
        // part in finding the interceptor.
        register("testMockDataInterceptor", new MockDataInterceptor());
        ChatMessageRequest request = new ChatMessageRequest();
        request.setAbility("mockData");
        EBAIChatParams params = new EBAIChatParams();
        assertSame(params, aiChatAdvice.preHandle(request, params, new SimpleEmployee()));
        request.setAbility("createExample");
        // For createExample, preHandle answers null instead of the params. advice with null params
        // also answers null.
        assertNull(aiChatAdvice.preHandle(request, params, new SimpleEmployee()));
        assertNull(aiChatAdvice.advice(request, null, new EBAIChatResult<>(), new SimpleEmployee()));
        // An ability name with no matching intention makes postHandle throw
        // IllegalArgumentException.
        request.setAbility("noSuchAbility");
        assertThrows(IllegalArgumentException.class, () -> aiChatAdvice.postHandle(request, new EBAIChatResult<>(), new SimpleEmployee()));
    }
}
