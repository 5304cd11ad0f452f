/*
 * Checks how HdmAfterDataFormatPluginServiceImpl.performParserResult merges an invalidate result
 * and an add result for the same hrpi_empjobrel change. change() stores job row 3001, parses the
 * same bill row first in invalidate mode and then in add mode on one info, merges the results,
 * executes them and renders each id record as "chgMode boid businessstatus enddate==sysenddate
 * description". The last line of the rendering is the number of results left after merging.
 */
package kd.hr.hpfs.business.perchg.service.impl;

import static example.Example.his;
import static example.Example.row;
import static kd.hr.hpfs.business.perchg.parser.parserentity.DefaultEntityParserTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hpfs.TestSupport;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.business.perchg.parser.parserentity.DefaultEntityParser;
import kd.hr.hpfs.common.perchg.PerChgBizOperateType;

class HdmAfterDataFormatPluginServiceImplTest {
    /** Invalidates job row 3001 (job level 11), adds one from the bill, merges and saves as the host does. */
    private static List<String> change(long joblevel) {
        TestSupport.reset();
        his("hrpi_empjobrel", 3001L, "job", 10L, "joblevel", 11L);
        PerChgBizInfo info = info(1050L);
        List<ParserResult> results = new ArrayList<>();
        // Invalidate results come first, then add results; both modes write id records into the
        // same info.
        for (String mode : new String[] {"2", "0"}) {
            DefaultEntityParser parser = new DefaultEntityParser();
            parser.init(info, "hrpi_empjobrel", mode, "0",
                List.of(row("hrpi_empjobrel", "job", 10L, "joblevel", joblevel, "description", "新")),
                Arrays.asList(new HRBaseServiceHelper("hrpi_empjobrel").loadDynamicObjectArray(null)), new HashMap<>(),
                "0".equals(mode) ? mapping("hrpi_empjobrel", "job", "joblevel", "description") : null);
            results.addAll(parser.parse(PerChgBizOperateType.ADD_NEW));
        }
        // Only the results and the info are given; the remaining four arguments are null.
        new HdmAfterDataFormatPluginServiceImpl().performParserResult(results, info, null, null, null, null);
        results.forEach(ParserResult::execute);
        List<String> rows = new ArrayList<>();
        info.getIdsRecord().get("hrpi_empjobrel").forEach(record -> {
            DynamicObject row = new HRBaseServiceHelper("hrpi_empjobrel").queryOne(record.getIdAfter());
            rows.add(record.getChgMode() + " " + row.get("boid") + " " + row.get("businessstatus") + " "
                + row.get("enddate").equals(row.get("sysenddate")) + " " + row.get("description"));
        });
        rows.add(results.size() + " results");
        return rows;
    }

    @Test
    void equalCoreFieldsReopenTheInvalidatedRow() {
        // Job level 11 equals the stored row, so the pair collapses into one mode "1" result on
        // boid 3001. That row stays current ("1"), keeps enddate equal to sysenddate and takes the
        // new description.
        assertEquals(List.of("1 3001 1 true 新", "1 results"), change(11L));
    }

    @Test
    void aDifferentCoreFieldKeepsBothRows() {
        // Job level 12 differs, so both results stay. Row 3001 is invalidated (status "2", enddate
        // no longer equal to sysenddate, empty description), and a separate new row with a null
        // boid carries the bill.
        assertEquals(List.of("2 3001 2 false ", "0 null 1 true 新", "2 results"), change(12L));
    }
}
