/*
 * Tests the blacklist import validator by running it over imported rows and checking the messages
 * it logs under each sheet and row range. bill builds a row, validate runs the helper and returns
 * its row log, and stored or save place existing records first. A row found repeated within the
 * file is also removed from the list passed in, so tests pass mutable lists and check what
 * remains. setUp makes user 1 current and grants it permission with a null org list before each
 * test.
 */
package kd.hr.hpfs.business.validator;

import static example.Example.row;
import static example.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hrmp.hrcs.business.service.HRCSBizDataPermissionService;

class BlackListImportValidatorHelperTest {
    private static final String ID_CARD = "110101199003070011";

    @BeforeEach
    void setUp() {
        kd.hr.hpfs.TestSupport.reset();
        RequestContext.get().setCurrUserId(1L);
        HRCSBizDataPermissionService.getInstance().grant(1L, null);
    }

    /** An imported row of sheet "S" at excel row n, with org 100 and the given fields. */
    private static ImportBillData bill(int n, String name, Object... keyValues) {
        // Rows sit under the entity key hpfs_blacklist with org 100 named 总部, the name the
        // permission message shows; keyValues alternate names and values, so they must come in
        // pairs.
        JSONObject data = new JSONObject();
        data.put("name", name);
        data.put("$excelIndex", n);
        data.put("adminororg", new JSONObject(Map.of("id", 100L, "name", "总部")));
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        // Sheet S with start and end index n gives the S[n-n] prefix of every message for this
        // row.
        return new ImportBillData(new JSONObject(Map.of("hpfs_blacklist", data)), "S", n, n);
    }

    private static JSONObject card(String typeId) {
        return new JSONObject(Map.of("id", typeId));
    }

    private static List<String> validate(List<ImportBillData> rows) {
        ImportLog log = new ImportLog();
        new BlackListImportValidatorHelper().validate(rows, log);
        return log.getRowLogs();
    }

    /**
     * Saves a record with one certificate row; reason 50, org 100 and creator 1 are keys whose
     * names the last test supplies by saving those rows, and the epoch creation time gives a
     * predictable time text.
     */
    private static DynamicObject stored(String number, String phone, String cardType, String cardNumber, String email) {
        DynamicObject record = row("hpfs_blacklist", "number", number, "name", "李四", "phone", phone, "email", email,
            "reasondetail", "", "toreason", 50L, "adminororg", 100L, "creator", 1L, "createtime", new Date(0L));
        DynamicObject card = record.getDynamicObjectCollection("entryentity").addNew();
        card.set("cardtype", cardType);
        card.set("cardnumber", cardNumber);
        new HRBaseServiceHelper("hpfs_blacklist").save(new DynamicObject[] {record});
        return record;
    }

    @Test
    void repeatedAndBlacklistedRowsAreLoggedCleanRowsPass() {
        // Row 5 enters code 86 without a plus, yet it matches this stored +86 phone.
        save("hpfs_blacklist", "number", "BL1", "name", "李四", "phone", "+86-13800000000", "email", "a@b.c");
        List<ImportBillData> rows = new ArrayList<>(List.of(
            bill(2, "王五", "locationcode", "86", "phonecode", "13900000000"),
            bill(3, "王五", "locationcode", "+86", "phonecode", "13900000000"),
            bill(4, "赵六", "email", "zl@example.com"),
            bill(5, "李四", "locationcode", "86", "phonecode", "13800000000")));
        List<String> log = validate(rows);
        // Rows 2 and 3 differ only in the plus sign and count as repeats, so row 3 is removed and
        // logged; the blacklisted row 5 is logged but stays in the list.
        assertEquals(List.of(2, 4, 5), rows.stream().map(ImportBillData::getStartIndex).toList());
        assertEquals(2, log.size());
        assertEquals("S[3-3] row 3: 与源文件第2行数据重复，请检查。", log.get(0));
        assertTrue(log.get(1).startsWith("S[5-5]: 检测到该人员已经在黑名单中，无需重复添加。（黑名单编码：BL1；"), log.get(1));
    }

    @Test
    void eachKindOfInFileRepeatRemovesTheLaterRowOnly() {
        List<ImportBillData> rows = new ArrayList<>(List.of(
            bill(2, "甲", "cardtypeimport", card("1020"), "cardnumberimport", "X1", "email", "j@x.c"),
            bill(3, "甲", "cardtypeimport", card("1020"), "cardnumberimport", "X1"),
            bill(4, "甲", "cardtypeimport", card("1030"), "cardnumberimport", "X1"),
            bill(5, "甲", "email", "j@x.c"),
            bill(6, "乙", "email", "j@x.c"),
            bill(7, "乙", "locationcode", "86", "phonecode", "13900000000"),
            bill(8, "乙", "locationcode", "86", "phonecode", "13900000001")));
        List<String> log = validate(rows);
        // Row 4 shares the card number under another type and row 6 shares row 2's email under
        // another name, so both stay: a card repeat needs type and number, and an email repeat
        // needs the same name too.
        assertEquals(List.of(2, 4, 6, 7, 8), rows.stream().map(ImportBillData::getStartIndex).toList());
        assertEquals(List.of("S[3-3] row 3: 与源文件第2行数据重复，请检查。", "S[5-5] row 5: 与源文件第2行数据重复，请检查。"), log);
    }

    @Test
    void contactCardPhoneAndEmailRulesLogTheirMessages() {
        List<ImportBillData> rows = new ArrayList<>(List.of(
            bill(2, "a"),
            bill(3, "b", "cardtypeimport", card("1020")),
            bill(4, "c", "cardnumberimport", "X"),
            bill(5, "d", "cardtypeimport", card("1010"), "cardnumberimport", "110101199003070012"),
            bill(6, "e", "cardtypeimport", card("1010"), "cardnumberimport", ID_CARD),
            bill(7, "f", "email", "x".repeat(45) + "@a.com"),
            bill(8, "g", "locationcode", "86", "phonecode", "1".repeat(27)),
            bill(9, "h", "locationcode", "86", "phonecode", "12ab"),
            bill(10, "i", "phonecode", "13900000000")));
        // Row 6, which differs from row 5 only in its number, passes; row 7's address is 45 + 6 =
        // 51 characters; row 8 gets both the length and the format message, so checks of one row
        // go on after a failure, and its 27 digits already break the 30-place limit; row 10 fails
        // format with no location code.
        assertEquals(List.of(
            "S[2-2]: 联系电话、邮箱、证件信息至少填写一项。",
            "S[3-3]: 存在证件信息填写不完整的数据，请检查。",
            "S[4-4]: 存在证件信息填写不完整的数据，请检查。",
            "S[5-5]: 身份证格式不正确。",
            "S[7-7]: 邮箱地址的长度不能超过50个字符，请修改后再试。",
            "S[8-8]: 电话号码的长度不能超过30位，请修改后再试。",
            "S[8-8]: 手机号码格式错误，请检查。",
            "S[9-9]: 手机号码格式错误，请检查。",
            "S[10-10]: 手机号码格式错误，请检查。"), validate(rows));
    }

    @Test
    void orgOutsideTheUsersPermittedOrgsIsLogged() {
        List<ImportBillData> rows = new ArrayList<>(List.of(bill(2, "a", "email", "a@x.c")));
        HRCSBizDataPermissionService.getInstance().grant(1L, List.of(100L));
        // The same list is validated three times: a grant of org 100 passes, a grant of only org
        // 200 is denied, and after clear the row is denied too.
        assertEquals(List.of(), validate(rows));
        String denied = "S[2-2]: 没有总部的数据访问权限，无法创建该组织下的黑名单人员，请联系系统管理员修改权限范围后再试。";
        HRCSBizDataPermissionService.getInstance().grant(1L, List.of(200L));
        assertEquals(List.of(denied), validate(rows));
        HRCSBizDataPermissionService.getInstance().clear();
        assertEquals(List.of(denied), validate(rows));
    }

    @Test
    void storedDuplicateIsFoundByPhoneThenCardThenEmailWithItsDetails() {
        // Saving the reason, org and user lets the message show their names instead of keys.
        save("hpfs_blacklistreason", "id", 50L, "name", "违纪");
        save("haos_adminorghr", "id", 100L, "name", "总部");
        save("bos_user", "id", 1L, "name", "管理员");
        stored("P", "+86-13800000000", "1020", "C1", "p@x.c");
        stored("C", null, "1020", "C2", null);
        stored("E", "+86-2", "1020", "C3", "e@x.c");
        save("hpfs_blacklist", "number", "OTHER", "name", "张三", "phone", "+86-13700000000");
        // An empty reasondetail shows as a single space, and the expected time uses the default
        // time zone.
        String detail = "；加入原因：违纪；备注： ；黑名单管理组织：总部，添加人：管理员；加入时间："
            + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(0L)) + "）。";
        String found = "S[2-2]: 检测到该人员已经在黑名单中，无需重复添加。（黑名单编码：";
        // This row matches P by phone, C by card and E by email, yet only P is reported, so phone
        // is checked before card and card before email.
        assertEquals(List.of(found + "P" + detail), validate(new ArrayList<>(List.of(bill(2, "李四", "locationcode", "86",
            "phonecode", "13800000000", "cardtypeimport", card("1020"), "cardnumberimport", "C2", "email", "e@x.c")))));
        assertEquals(List.of(found + "C" + detail), validate(new ArrayList<>(List.of(
            bill(2, "李四", "cardtypeimport", card("1020"), "cardnumberimport", "C2", "email", "e@x.c")))));
        assertEquals(List.of(found + "E" + detail), validate(new ArrayList<>(List.of(bill(2, "李四", "email", "e@x.c")))));
        // Card C2 under type 1030 matches nothing, and row 3's phone matches OTHER but under
        // another name, so neither is reported.
        assertEquals(List.of(), validate(new ArrayList<>(List.of(
            bill(2, "李四", "cardtypeimport", card("1030"), "cardnumberimport", "C2"),
            bill(3, "王五", "locationcode", "86", "phonecode", "13700000000")))));
    }

    @Test
    void anExceptionInOneRowIsLoggedAndTheNextRowIsStillChecked() {
        HRCSBizDataPermissionService.getInstance().grant(1L, List.of(100L));
        ImportBillData broken = bill(2, "a", "email", "a@x.c");
        // Without adminororg the row fails inside validation; only the message prefix is checked.
        broken.getData().getJSONObject("hpfs_blacklist").remove("adminororg");
        List<String> log = validate(new ArrayList<>(List.of(broken, bill(3, "b"))));
        assertEquals(2, log.size());
        assertTrue(log.get(0).startsWith("S[2-2]: "), log.get(0));
        // Row 3 still gets its own message, so an error in one row does not stop the checks of the
        // rest.
        assertEquals("S[3-3]: 联系电话、邮箱、证件信息至少填写一项。", log.get(1));
    }
}
