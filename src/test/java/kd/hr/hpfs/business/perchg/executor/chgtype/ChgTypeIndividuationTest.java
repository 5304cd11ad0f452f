/*
 * Runs ChgTypeIndividuation.execute over results built with the parser test's helpers, then checks
 * its follow-up effects. It looks at charge person records after a position change, and at person
 * users, person flow and attachments after a change. transfer builds a failing position plus a new
 * depemp, position and main-charge role. sync adds a person file result, runs execute and reports
 * each user as id, sync type and enable flag.
 */
package kd.hr.hpfs.business.perchg.executor.chgtype;

import static example.Example.his;
import static example.Example.row;
import static example.Example.save;
import static kd.hr.hpfs.business.perchg.parser.parserentity.DefaultEntityParserTest.*;
import static kd.hr.hpfs.common.perchg.PerChgBizOperateType.ADD_NEW;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hpfs.TestSupport;
import kd.hr.hpfs.business.perchg.bizentity.PerChgBizInfo;
import kd.hr.hpfs.business.perchg.parser.ParserResult;
import kd.hr.hpfs.common.model.PreEmployeeModel;
import kd.hrmp.hrpi.business.service.HRPIChargeService;
import kd.hrmp.hrpi.business.service.HRPIPersonService;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;

class ChgTypeIndividuationTest {
    private static final HRPIChargeService CHARGE = HRPIChargeService.getInstance();
    /**
     * END is the day before BSED. day() shows these two dates as end and bsed.
     */
    private static final Date END = HRDateTimeUtils.addDay(BSED, -1L);

    /** Position 2401 (depemp 2201, org 100) fails, a new depemp gets one in org and a main-charge role. */
    private static List<String> transfer(long event, long org) {
        TestSupport.reset();
        save("hrpi_role", "id", 10L, "mainpeoincharge", true);
        his("hrpi_empposorgrel", 2401L, "person", 1001L, "depemp", 2201L, "adminorg", 100L);
        // Person 1001 gets two open charge records from the epoch: depemp 2201 in org 100, which
        // matches the failing position, and 2299 in org 300, which does not.
        for (long[] charge : new long[][] {{2201L, 100L}, {2299L, 300L}}) {
            CHARGE.setChargePerson(List.of(Map.of("operatetype", "0", "person", 1001L, "depemp", charge[0],
                "adminorg", charge[1], "changesource", 1040L, "effdt", new Date(0L))));
        }
        PerChgBizInfo info = info(event);
        List<ParserResult> results = new ArrayList<>(parse(info, "hrpi_depemp", "0", null, ADD_NEW, row("hrpi_depemp")));
        results.addAll(parse(info, "hrpi_empposorgrel", "2", null, ADD_NEW, row("hrpi_depemp")));
        results.addAll(parse(info, "hrpi_empposorgrel", "0", mapping("hrpi_empposorgrel", "adminorg"), ADD_NEW,
            row("hrpi_empposorgrel", "adminorg", org)));
        results.addAll(parse(info, "hrpi_personrolerel", "0", mapping("hrpi_personrolerel", "role"), ADD_NEW,
            row("hrpi_personrolerel", "role", 10L)));
        sync(info, true, results);
        // Each record is shown as holder@org start-end, with the new depemp shown as new. Sorting
        // makes the list order stable.
        return CHARGE.getRecords().stream().map(r -> (info.getNewDepempId().equals(r.get("chargeperson")) ? "new"
            : r.get("chargeperson")) + "@" + r.get("adminorg") + " " + day(r.get("effdt")) + "-" + day(r.get("enddate")))
            .sorted().toList();
    }

    private static String day(Object date) {
        // Any other date, such as the epoch effdt, shows as 0, and a missing end date shows as
        // empty.
        return date == null ? "" : date.equals(BSED) ? "bsed" : date.equals(END) ? "end" : "0";
    }

    @Test
    void generalChangeClosesTheFailedAndAddsTheNewChargePerson() {
        // Event 1050 closes the org 100 record at end, leaves the org 300 record open, and gives
        // the new depemp a record in org 200 from bsed.
        assertEquals(List.of("2201@100 0-end", "2299@300 0-", "new@200 bsed-"), transfer(1050L, 200L));
    }

    @Test
    void transferMovesTheChargeRecordAndInTheSameOrgSkipsTheRest() {
        // Event 1020 within org 100 hands the record to the new depemp with its old start and no
        // end. Moving to org 200 gives the same result as 1050.
        assertEquals(List.of("2299@300 0-", "new@100 0-"), transfer(1020L, 100L));
        assertEquals(List.of("2201@100 0-end", "2299@300 0-", "new@200 bsed-"), transfer(1020L, 200L));
    }

    @Test
    void partTimeEndClosesEveryOpenChargeRecord() {
        // Event 1070 ends both open records and adds none.
        assertEquals(List.of("2201@100 0-end", "2299@300 0-end"), transfer(1070L, 200L));
    }

    /** Adds a file of the person, follows the change up, answers the users. */
    private static List<String> sync(PerChgBizInfo info, boolean success, List<ParserResult> others) {
        HRPIPersonService.getInstance().clear();
        List<ParserResult> results = new ArrayList<>(others);
        results.addAll(parse(info, "hspm_ermanfile", "0", mapping("hspm_ermanfile", "number"), ADD_NEW,
            row("hspm_ermanfile", "number", "P001")));
        // Record id 7001 from the result becomes the chgrecord of the person flow.
        ChgTypeIndividuation.getInstance().execute(new PerChgBizResult(success, 7001L), info, ADD_NEW,
            row("hpfs_chgaction", "id", info.getActionId()), results);
        return HRPIPersonService.getInstance().getUsers().entrySet().stream().map(e -> e.getKey() + " "
            + e.getValue().get("synctype") + " " + e.getValue().get("enable"))
            .sorted().toList();
    }

    private static List<String> sync(PerChgBizInfo info) {
        return sync(info, true, List.of());
    }

    @Test
    void aSuccessfulChangeIsFollowedUp() {
        TestSupport.reset();
        PerChgBizInfo info = info(1010L);
        // The attachment is listed as source data, then deleted from the store, so the single row
        // found afterwards was written by execute.
        SOURCE.put("bos_attachment", List.of(row("bos_attachment", "fbilltype", "hcf_pereduexp", "finterid", 6001L)));
        List<ParserResult> results = parse(info, "hrpi_pereduexp", "0", null, ADD_NEW, row("hcf_pereduexp", "id", 6001L));
        new HRBaseServiceHelper("bos_attachment").deleteByFilter(null);
        assertEquals(List.of("1001 join true"), sync(info, true, results));
        DynamicObject flow = new HRBaseServiceHelper("hpfs_personflow").loadDynamicObjectArray(null)[0];
        assertEquals(List.of(BSED, 1010L, 1010L, 7001L),
            List.of(flow.get("flowtime"), flow.get("chgaction_id"), flow.get("chgcategory_id"), flow.get("chgrecord_id")));
        assertEquals(1, new HRBaseServiceHelper("bos_attachment").loadDynamicObjectArray(null).length);
    }

    @Test
    void usersAreSyncedByActionAndModelsUnlessTheChangeFailed() {
        TestSupport.reset();
        PerChgBizInfo info = info(1050L);
        // A failed change syncs no user.
        assertEquals(List.of(), sync(info, false, List.of()));
        info.setChgRule(null);
        assertEquals(List.of("1001 transfer null"), sync(info));
        // Neither of the two calls above writes a person flow.
        assertEquals(0, new HRBaseServiceHelper("hpfs_personflow").loadDynamicObjectArray(null).length);
        PreEmployeeModel pre = new PreEmployeeModel();
        pre.setOldPersonId(1001L);
        // A pre-employee model for person 1001 in the thread local switches the sync to
        // disableupdate with enable false. It is removed afterwards so later calls are not
        // affected.
        ChgTypeIndividuation.THREAD_LOCAL_PREEMPLOYEEMODEL.set(pre);
        assertEquals(List.of("1001 disableupdate false"), sync(info));
        ChgTypeIndividuation.THREAD_LOCAL_PREEMPLOYEEMODEL.remove();
        info = info(1010L);
        // An old employee id makes event 1010 add a new user, and setting the useoldbosuser
        // parameter to true turns that into an update.
        info.setOldEmployeeId(2001L);
        assertEquals(List.of("1001 useraddnew true"), sync(info));
        save("hpfs_devparamconfig", "businesskey", "useoldbosuser", "businessvalue", "true");
        assertEquals(List.of("1001 userupdate null"), sync(info));
    }
}
