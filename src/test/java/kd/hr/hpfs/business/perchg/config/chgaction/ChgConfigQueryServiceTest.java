/*
 * Checks that getChgRule returns only enabled rules, keyed by action id, and caches them in the
 * hpfs app cache. It also checks that getChgActionByrule loads the actions for those rules and
 * caches the same map instance it returns.
 */
package kd.hr.hpfs.business.perchg.config.chgaction;

import static example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hpfs.TestSupport;

class ChgConfigQueryServiceTest {
    @Test
    void enabledRulesByActionAreCachedWithTheirActions() {
        TestSupport.reset();
        save("hpfs_chgaction", "id", 1010L, "number", "A1010");
        save("hpfs_chgaction", "id", 1020L, "number", "A1020");
        save("hpfs_chgrule", "id", 4001L, "number", "R1010", "chgaction", 1010L, "enable", "1");
        // Rule 4002 is disabled, so action 1020 must be missing from the result even though it is
        // requested.
        save("hpfs_chgrule", "id", 4002L, "number", "R1020", "chgaction", 1020L, "enable", "0");

        Map<Long, DynamicObject> rules = ChgConfigQueryService.getInstance().getChgRule(List.of(1010L, 1020L));
        assertEquals(Set.of(1010L), rules.keySet());
        Map<?, ?> cached = (Map<?, ?>) HRAppCache.get("hpfs").getValue("hpfs_chgrule");
        // The cache keys rules by the action id as a string: 1010L is stored under "1010".
        assertEquals(Set.of("1010"), cached.keySet());
        assertTrue(cached.get("1010").toString().contains("R1010"));

        Map<Long, DynamicObject> actions = ChgConfigQueryService.getInstance().getChgActionByrule(rules);
        assertEquals("A1010", actions.get(1010L).getString("number"));
        assertSame(actions, HRAppCache.get("hpfs").getValue("hpfs_chgaction"));
    }
}
