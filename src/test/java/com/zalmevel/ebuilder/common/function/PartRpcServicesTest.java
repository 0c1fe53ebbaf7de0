/*
 * Autowires three RPC interfaces of the common and component APIs and checks the default answers
 * their beans give: an empty theme list, null for theme 1, no custom data set fields, and a
 * component count of 0.
 */
package com.zalmevel.ebuilder.common.function;

import com.zalmevel.ebuilder.common.api.rest.EBCommonCustomDataSetRest;
import com.zalmevel.ebuilder.common.api.rest.EbCommonThemeRest;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.coms.api.rest.ComponentRest;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.*;

/** The RPC services of the common and component APIs (rest/impl), beans of the program, through their interfaces. */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
class PartRpcServicesTest {

    @Autowired
    private EbCommonThemeRest themeRest;
    @Autowired
    private EBCommonCustomDataSetRest customDataSetRest;
    @Autowired
    private ComponentRest componentRest;

    @Test
    void servicesAnswerThroughTheirInterfaces() {
        assertTrue(themeRest.getThemeList().getData().isEmpty());
        assertNull(themeRest.findById(1L));
        // A null argument to getFields answers an empty collection rather than failing.
        assertTrue(customDataSetRest.getFields(null).isEmpty());
        assertEquals(0, componentRest.getCompCount(BelongModule.EB_PAGE, "t").getData());
    }
}
