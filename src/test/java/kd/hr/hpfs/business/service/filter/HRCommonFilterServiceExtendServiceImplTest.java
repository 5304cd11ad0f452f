/*
 * Checks the per-form map of history field paths that the common filter extension service returns:
 * the entry count of one form, one path of another, the exact set of a third, and null for a form
 * the map leaves out.
 */
package kd.hr.hpfs.business.service.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.sdk.hr.hpfs.filter.IHRCommonFilterService;

class HRCommonFilterServiceExtendServiceImplTest {
    @Test
    void hisFieldsMapAnswersTheFieldPathsOfEachForm() {
        kd.hr.hpfs.TestSupport.reset();
        IHRCommonFilterService service = new HRCommonFilterServiceExtendServiceImpl();
        Map<String, Set<String>> map = service.hisFieldsMap();
        assertEquals(23, map.get("hdm_transferinbill").size());
        assertTrue(map.get("hdm_transferbatch").contains("affiliationord.id"));
        assertEquals(Set.of("cmphis.id", "dephis.id", "poshis.id", "jobhis.id"), map.get("htm_quithandle"));
        assertNull(map.get("hrpi_person"));
    }
}
