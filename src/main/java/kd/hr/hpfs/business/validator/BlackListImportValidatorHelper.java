/*
 * Checks imported blacklist rows before they are saved, writing every problem to the import log
 * against the row it came from. validate first drops later rows that repeat an earlier row in the
 * same file, then queries the blacklist once for every remaining name. It then runs each row
 * through the ID-document, phone and email, admin-organization permission and already-blacklisted
 * checks. Each check reads the row's fields through getBillData, and phone numbers are compared in
 * the single "+code-number" form built by assemblePhoneWithLocationCode. A check that fails logs a
 * message and lets the later checks continue, so one row can collect several messages.
 */
package kd.hr.hpfs.business.validator;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.hrmp.hrpi.business.domian.repository.HRPIBlackListRepository;
import kd.hrmp.hrpi.business.init.common.CommonServiceUtil;

/**
 * 黑名单人员导入时的校验器
 */

public class BlackListImportValidatorHelper extends AbstractValidateHandler {

    /**
     * Receives the stack trace of any exception a row's checks throw, so that the row log itself
     * only needs the exception message.
     */
    private static final Log LOGGER = LogFactory.getLog(BlackListImportValidatorHelper.class);

    /**
     * Reports ValidatorOrderEnum.AFTER as this handler's position in the import framework's
     * validation order.
     */
    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    /**
     * The in-file duplicate pass must come first because it removes rows from billDataList. The
     * name set, the blacklist query and the per-row loop then see only the rows that survive it.
     */
    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        // excel内重复数据检查
        this.excelRepeatData(billDataList, importLog);

        // 重复数据校验
        Set<String> names = billDataList.stream()
                .map(o -> o.getData().getJSONObject("hpfs_blacklist").getString("name"))
                .collect(Collectors.toSet());
        // Limits the single repository query to records whose name matches some imported row.
        // dataDuplicateValidate then narrows those records by name for each row without touching
        // the database again.
        QFilter nameFilter = new QFilter("name", "in", names);
        //一次查出库中所有同名的记录，优化查库次数
        DynamicObject[] dynamicObjects = HRPIBlackListRepository.getInstance()
                .queryByFilter("", new QFilter[]{nameFilter});

        // Each row gets its own try block, so an exception stops the remaining checks only for
        // that row. The exception text is logged for that row and the loop moves on to the next
        // one.
        for (ImportBillData importBillData : billDataList) {
            try {
                // 证件相关校验
                cardAboutValidate(importBillData, importLog);

                // 电话相关校验
                phoneFormatValidate(importBillData, importLog);

                // 管理员组织权限校验
                adminorOrgPermissionValidate(importBillData, importLog);

                //校验数据是否在库中已存在
                dataDuplicateValidate(importBillData, importLog, dynamicObjects);

            } catch (Exception exe) {
                // Exceptions thrown by the checks, such as a failed cast of the adminororg field
                // or of the permission service result, end up here.
                LOGGER.error("BlackListImportValidatorHelper.validate.exception", exe);
                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), exe.getMessage());
            }
        }
    }

    /**
     * excel内重复数据检查
     *
     * @param billDataList
     * @param importLog
     */
    private void excelRepeatData(List<ImportBillData> billDataList, ImportLog importLog) {
        // The outer iterator is needed so that iterator.remove can drop the current row. The inner
        // for-each loops run to completion before that removal, so they never see the list change
        // under them.
        Iterator<ImportBillData> iterator = billDataList.listIterator();
        while (iterator.hasNext()) {
            ImportBillData next = iterator.next();
            // Works only as a per-row flag: once any rule finds a duplicate, the later rules are
            // skipped and the row is removed.
            AtomicBoolean canRemove = new AtomicBoolean(false);
            //电话、证件重复校验
            JSONObject billData = getBillData(next);
            String name = String.valueOf(billData.get("name"));
            // $excelIndex is the row's position in the source sheet. Because of the strict
            // greater-than below, a row is only ever compared with earlier rows and never with
            // itself.
            int excelIndex = billData.getInteger("$excelIndex");
            Object locationCode = billData.get("locationcode");
            Object phoneCode = billData.get("phonecode");
            // The phone rule applies only when both the area code and the number are filled. Both
            // sides of the comparison are normalized to the same "+code-number" form.
            if (!HRObjectUtils.isEmpty(locationCode) && !HRObjectUtils.isEmpty(phoneCode)) {
                String phone = assemblePhoneWithLocationCode(billData);
                for (ImportBillData importBillData : billDataList) {
                    JSONObject compareBill = getBillData(importBillData);
                    String compareName = String.valueOf(compareBill.get("name"));
                    int compareExcelIndex = compareBill.getInteger("$excelIndex");
                    // A duplicate needs the same name, an earlier sheet row and an equal contact
                    // value. For example, if rows 3 and 7 share a name and phone, row 7 is logged
                    // as repeating row 3 and removed, while row 3 is kept.
                    if (HRStringUtils.equals(compareName, name) && excelIndex > compareExcelIndex) {
                        Object compareLocationCode = compareBill.get("locationcode");
                        Object comparePhoneCode = compareBill.get("phonecode");
                        if (!HRObjectUtils.isEmpty(compareLocationCode) && !HRObjectUtils.isEmpty(comparePhoneCode)) {
                            String comparePhone = assemblePhoneWithLocationCode(compareBill);
                            if (HRStringUtils.equals(phone, comparePhone)) {
                                // The message names the earlier row that the current one repeats,
                                // not the current row.
                                String tip = String.format(Locale.ROOT, ResManager.loadKDString("与源文件第%1$s行数据重复，请检查。", "BlackListImportValidatorHelper_11", "hr-hpfs-business", new Object[0]), compareExcelIndex);
                                importLog.writeRowLog(next.getSheetName(), next.getStartIndex(), next.getEndIndex(), excelIndex, tip);
                                canRemove.set(true);
                                // Stops at the first earlier match, so a row gets at most one
                                // in-file duplicate message.
                                break;
                            }
                        }
                    }
                }
            }

            //证件校验
            Object cardnumber = billData.get("cardnumberimport");
            Object cardTypeObj = billData.get("cardtypeimport");
            // Runs only if the phone rule found nothing. The card key joins the card type id and
            // the card number with "-", so the same number under a different card type does not
            // count as a duplicate.
            if (!canRemove.get() && !HRObjectUtils.isEmpty(cardTypeObj) && !HRObjectUtils.isEmpty(cardnumber)) {
                // Assumes cardtypeimport is a JSONObject carrying an id. Any other type fails the
                // cast and throws here.
                String cardString = ((JSONObject) cardTypeObj).get("id") + "-" + cardnumber;
                for (ImportBillData importBillData : billDataList) {
                    JSONObject compareBill = getBillData(importBillData);
                    String compareName = String.valueOf(compareBill.get("name"));
                    int compareExcelIndex = compareBill.getInteger("$excelIndex");
                    if (HRStringUtils.equals(compareName, name) && excelIndex > compareExcelIndex) {
                        Object compareCardTypeObj = compareBill.get("cardtypeimport");
                        Object compareCardNum = compareBill.get("cardnumberimport");
                        if (!HRObjectUtils.isEmpty(compareCardNum) && !HRObjectUtils.isEmpty(compareCardTypeObj)) {
                            String compareCardString = ((JSONObject) compareCardTypeObj).get("id") + "-" + compareCardNum;
                            if (HRStringUtils.equals(cardString, compareCardString)) {
                                String tip = String.format(Locale.ROOT, ResManager.loadKDString("与源文件第%1$s行数据重复，请检查。", "BlackListImportValidatorHelper_11", "hr-hpfs-business", new Object[0]), compareExcelIndex);
                                importLog.writeRowLog(next.getSheetName(), next.getStartIndex(), next.getEndIndex(), excelIndex, tip);
                                canRemove.set(true);
                                break;
                            }
                        }
                    }
                }
            }

            //邮箱校验
            String email = String.valueOf(billData.get("email"));
            // The emptiness test is applied to the raw field value, while the comparison uses the
            // String.valueOf forms of both values.
            if (!canRemove.get() && !HRObjectUtils.isEmpty(billData.get("email"))) {
                for (ImportBillData importBillData : billDataList) {
                    JSONObject compareBill = getBillData(importBillData);
                    String compareName = String.valueOf(compareBill.get("name"));
                    int compareExcelIndex = compareBill.getInteger("$excelIndex");
                    if (HRStringUtils.equals(compareName, name) && excelIndex > compareExcelIndex) {
                        String compareEmail = String.valueOf(compareBill.get("email"));
                        if (email.equals(compareEmail)) {
                            String tip = String.format(Locale.ROOT, ResManager.loadKDString("与源文件第%1$s行数据重复，请检查。", "BlackListImportValidatorHelper_11", "hr-hpfs-business", new Object[0]), compareExcelIndex);
                            importLog.writeRowLog(next.getSheetName(), next.getStartIndex(), next.getEndIndex(), excelIndex, tip);
                            canRemove.set(true);
                            break;
                        }
                    }
                }
            }
            //移除重复数据
            if (canRemove.get()) {
                // Removing the later duplicate means the rest of validate and any later processing
                // of billDataList no longer see it.
                iterator.remove();
            }
        }
    }


    /**
     * 证件相关校验
     *
     * @param importBillData
     * @param importLog
     */
    private void cardAboutValidate(ImportBillData importBillData, ImportLog importLog) {
        // Requires at least one way to identify the person. For example, a row with only an email
        // passes this first test, but a row with no email, no card fields and no phone fields is
        // rejected.
        JSONObject billData = getBillData(importBillData);
        Object locationCode = billData.get("locationcode");
        Object email = billData.get("email");
        Object cardnumber = billData.get("cardnumberimport");
        Object phoneCode = billData.get("phonecode");
        Object cardTypeObj = billData.get("cardtypeimport");
        // All five fields must be empty for this message. Filling only the area code is enough to
        // skip it.
        if (HRObjectUtils.isEmpty(email) && HRObjectUtils.isEmpty(cardnumber) && HRObjectUtils.isEmpty(cardTypeObj) && HRObjectUtils.isEmpty(locationCode) && HRObjectUtils.isEmpty(phoneCode)) {
            String errMsg = ResManager.loadKDString("联系电话、邮箱、证件信息至少填写一项。", "BlackListImportValidatorHelper_9", "hr-hpfs-business", new Object[0]);
            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errMsg);
        }

        // 证件信息校验
        checkCardInfoIsFull(importBillData, importLog, "cardtypeimport", "cardnumberimport");

        // 证件信息格式校验：证件类型为身份证时校验身份证号码格式
        String checkResult = checkIdFormat(cardTypeObj, cardnumber);
        // checkIdFormat returns an empty string when there is nothing to report, so only a
        // non-empty result is logged.
        if (HRStringUtils.isNotEmpty(checkResult)) {
            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), checkResult);
        }
    }


    /**
     * 电话相关校验
     *
     * @param importBillData
     * @param importLog
     */
    private void phoneFormatValidate(ImportBillData importBillData, ImportLog importLog) {
        // The email length check runs for every row. String.valueOf turns an absent email into the
        // four-character "null", which stays under the 50-character limit.
        JSONObject billData = getBillData(importBillData);
        if (String.valueOf(billData.get("email")).toCharArray().length > 50) {
            String errMsg = ResManager.loadKDString("邮箱地址的长度不能超过50个字符，请修改后再试。", "BlackListImportValidatorHelper_8", "hr-hpfs-business", new Object[0]);
            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errMsg);
        }
        Object locationCode = billData.get("locationcode");
        Object phoneCode = billData.get("phonecode");
        // Returns early only when both phone parts are empty. If just one part is filled, the
        // assembled string still goes through the length and format checks.
        if (HRObjectUtils.isEmpty(locationCode) && HRObjectUtils.isEmpty(phoneCode)) {
            return;
        }
        String phone = assemblePhoneWithLocationCode(billData);
        // The 30-character limit covers the whole assembled string, including the "+" and the "-"
        // separator.
        if (phone.toCharArray().length > 30) {
            String errMsg = ResManager.loadKDString("电话号码的长度不能超过30位，请修改后再试。", "BlackListImportValidatorHelper_7", "hr-hpfs-business", new Object[0]);
            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errMsg);
        }
        // The length and format checks are independent, so an overlong, malformed number gets both
        // messages.
        boolean phoneCheckResult = CommonServiceUtil.validatePhone(phone);
        if (!phoneCheckResult) {
            String errMsg = ResManager.loadKDString("手机号码格式错误，请检查。", "BlackListImportValidatorHelper_3", "hr-hpfs-business", new Object[0]);
            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errMsg);
        }

    }


    /**
     * 管理组织上的导入权限
     *
     * @param importBillData
     * @param importLog
     */
    private void adminorOrgPermissionValidate(ImportBillData importBillData, ImportLog importLog) {
        // Asks the HR permission service for the admin organizations the current user may use for
        // hpfs_blacklist on the adminororg field. This remote call is made again for every row.
        JSONObject billData = getBillData(importBillData);
        long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult result = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgsF7", new Object[]{userId, "hpfs", "hpfs_blacklist", "47150e89000000ac", "adminororg", new HashMap<>() /*权限动态参数*/});
        // A user with permission on all organizations skips the per-row check. Otherwise the row's
        // organization id must be in the returned list.
        if (!result.isHasAllOrgPerm()) {
            List<Long> hasPermOrgs = result.getHasPermOrgs();
            JSONObject adminororg = (JSONObject) billData.get("adminororg");
            // Expects adminororg to be a JSONObject whose id is stored as a Long. A missing field
            // or another id type throws, and the exception is reported through validate's catch.
            Long adminId = (Long) adminororg.get("id");
            if (!hasPermOrgs.contains(adminId)) {
                String errMsg = String.format(Locale.ROOT, ResManager.loadKDString("没有%1$s的数据访问权限，无法创建该组织下的黑名单人员，请联系系统管理员修改权限范围后再试。", "BlackListImportValidatorHelper_4", "hr-hpfs-business", new Object[0]), adminororg.getString("name"));
                importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errMsg);
            }
        }
    }


    /**
     * 数据校验
     *
     * @param importBillData
     * @param importLog
     */
    private void dataDuplicateValidate(ImportBillData importBillData, ImportLog importLog, DynamicObject[] dynamicObjects) {
        // Groups the pre-fetched records by name. This runs on every call, so the grouping is
        // rebuilt once per imported row.
        Map<String, List<DynamicObject>> nameMap = Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(dy -> dy.getString("name")));
        //电话、证件重复校验
        JSONObject billData = getBillData(importBillData);
        String name = String.valueOf(billData.get("name"));
        List<DynamicObject> dyList = nameMap.get(name);
        // No stored record with the same name means nothing can be a duplicate, so the contact
        // checks are skipped.
        if (CollectionUtils.isEmpty(dyList)) {
            return;
        }
        Object locationCode = billData.get("locationcode");
        Object phoneCode = billData.get("phonecode");
        if (!HRObjectUtils.isEmpty(locationCode) && !HRObjectUtils.isEmpty(phoneCode)) {
            String phone = assemblePhoneWithLocationCode(billData);
            // Stored phone values must be in the same "+code-number" form as the assembled one to
            // match. For example, "86" and "12345" become "+86-12345".
            DynamicObject phoneValid = dyList.stream().filter(o -> o.getString("phone").equals(phone)).findFirst().orElse(null);
            if (Objects.nonNull(phoneValid)) {
                printUniqueError(importBillData, importLog, phoneValid);
                // Each match returns right away, so a row gets at most one already-blacklisted
                // message, and phone takes priority over card, which takes priority over email.
                return;
            }
        }


        //证件校验
        Object cardnumber = billData.get("cardnumberimport");
        Object cardTypeObj = billData.get("cardtypeimport");
        if (!HRObjectUtils.isEmpty(cardTypeObj) && !HRObjectUtils.isEmpty(cardnumber)) {
            // Flattens the card entries of all same-name records into a map from "typeId-number"
            // to the owning record. If two records share a key, the last one put wins.
            Map<String, DynamicObject> cardMap = new HashMap<>(16);
            for (DynamicObject dy : dyList) {
                DynamicObjectCollection entry = dy.getDynamicObjectCollection("entryentity");
                for (DynamicObject en : entry) {
                    cardMap.put(en.getString("cardtype.id") + "-" + en.getString("cardnumber"), dy);
                }
            }
            // Uses the same "typeId-number" form as the map keys, for example "id-123" for card
            // type id and card number 123.
            String cardString = ((JSONObject) cardTypeObj).get("id") + "-" + cardnumber;
            DynamicObject cardValid = cardMap.get(cardString);
            if (Objects.nonNull(cardValid)) {
                printUniqueError(importBillData, importLog, cardValid);
                return;
            }
        }

        //邮箱校验
        String email = String.valueOf(billData.get("email"));
        // The check runs on the raw value, so an absent or empty email is not compared.
        if (!HRObjectUtils.isEmpty(billData.get("email"))) {
            DynamicObject emailValid = dyList.stream().filter(o -> o.getString("email").equals(email)).findFirst().orElse(null);
            if (Objects.nonNull(emailValid)) {
                printUniqueError(importBillData, importLog, emailValid);
            }
        }
    }


    /**
     * 打印校验异常
     *
     * @param importBillData
     * @param importLog
     * @param blackListDy
     */
    private void printUniqueError(ImportBillData importBillData, ImportLog importLog, DynamicObject blackListDy) {
        // The parameter receives whichever stored record matched, whether by phone, card or email.
        String reasonDetail = blackListDy.getString("reasondetail");
        // An empty reason detail is replaced with a single space so the note placeholder still
        // gets a value. The creation time is formatted to year-to-second precision.
        String errMsg = String.format(Locale.ROOT, ResManager.loadKDString("检测到该人员已经在黑名单中，无需重复添加。（黑名单编码：%1$s；加入原因：%2$s；备注：%3$s；黑名单管理组织：%4$s，添加人：%5$s；加入时间：%6$s）。", "BlackListImportValidatorHelper_10", "hr-hpfs-business", new Object[0]),
                blackListDy.getString("number"),
                blackListDy.getString("toreason.name"),
                HRStringUtils.isEmpty(reasonDetail) ? " " : reasonDetail,
                blackListDy.getString("adminororg.name"),
                blackListDy.getString("creator.name"),
                DateUtils.dateToString((Date) blackListDy.get("createtime"), DatePattern.YYYY_MM_DD_HH_MM_SS));
        importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errMsg);

    }

    /*
        检查是否包含证件号码和证件类型
         */
    private Boolean checkCardInfoIsFull(ImportBillData importBillData, ImportLog importLog, String typeKey, String numKey) {
        // Rejects a row where exactly one of card type and card number is filled. Both filled or
        // both empty passes.
        JSONObject billData = getBillData(importBillData);
        Object cardtype = billData.get(typeKey);
        Object cardnumber = billData.get(numKey);
        if ((!HRObjectUtils.isEmpty(cardtype) && HRObjectUtils.isEmpty(cardnumber)) ||
                (HRObjectUtils.isEmpty(cardtype) && !HRObjectUtils.isEmpty(cardnumber))) {
            String errorMsg = ResManager.loadKDString("存在证件信息填写不完整的数据，请检查。", "BlackListImportValidatorHelper_1", "hr-hpfs-business", new Object[0]);
            importLog.writeRowLog(importBillData.getSheetName(), importBillData.getStartIndex(), importBillData.getEndIndex(), errorMsg);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * 证件类型为身份证时，校验证件号码是否为合法的身份证号码
     *
     * @param cardType
     * @param cardNumber
     * @return
     */
    private String checkIdFormat(Object cardType, Object cardNumber) {
        // 只有证件类型不为空，且为身份证时，需要进行身份证格式校验
        if (!HRObjectUtils.isEmpty(cardType) && cardType instanceof JSONObject
                && "1010".equals(String.valueOf(((JSONObject) cardType).get("id")))) {
            // Validation only happens when the card type is a JSONObject whose id equals the
            // constant above and a number is present. Any other card type returns an empty string
            // without checks.
            if (!HRObjectUtils.isEmpty(cardNumber) && !CommonServiceUtil.validIdentityCardNo(null, "CN01", String.valueOf(cardNumber))) {
                // This message is loaded from the hrmp-hrpi-business resource project, unlike the
                // other messages here, which come from hr-hpfs-business.
                return ResManager.loadKDString("身份证格式不正确。", "BlackListImportValidatorHelper_6", "hrmp-hrpi-business", new Object[0]);
            }
        }
        // An empty string means the check passed or did not apply. The caller tests for a
        // non-empty result rather than for null.
        return "";
    }

    /**
     * Each row's fields are nested under the hpfs_blacklist key of the row's data, and every check
     * reads them through this method.
     */
    private JSONObject getBillData(ImportBillData importBillData) {
        JSONObject jsonObject = importBillData.getData();
        return jsonObject.getJSONObject("hpfs_blacklist");
    }

    /**
     * Builds the single comparison form used for the length, format and duplicate checks. "86" or
     * "+86" with "12345" both become "+86-12345", so an area code entered with or without "+"
     * compares equal.
     */
    private String assemblePhoneWithLocationCode(JSONObject billData) {
        String locationCode = String.valueOf(billData.get("locationcode"));
        String phoneCode = String.valueOf(billData.get("phonecode"));
        return locationCode.startsWith("+") ? locationCode + "-" + phoneCode : "+" + locationCode + "-" + phoneCode;
    }

}
