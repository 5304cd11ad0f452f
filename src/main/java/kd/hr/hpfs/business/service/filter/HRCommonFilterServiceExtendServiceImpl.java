/*
 * Supplies a fixed lookup from form or entity identifiers to sets of field paths, each ending in
 * ".id", for the common filter service interface. The whole table is built once in the static
 * initializer and handed out by the single interface method, so every caller reads the same map.
 * Several keys point at one shared set instance rather than at copies, so the transfer, dispatch,
 * onboarding and quit groups each change together.
 */
package kd.hr.hpfs.business.service.filter;

import com.google.common.collect.Sets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.sdk.hr.hpfs.filter.IHRCommonFilterService;

/**
 * Holds no instance state, so every instance returns the same static map.
 */
public class HRCommonFilterServiceExtendServiceImpl implements IHRCommonFilterService {

    /**
     * A plain HashMap written only inside the static initializer below. Class initialization
     * completes before any thread can call hisFieldsMap, so readers see it fully filled. A lookup
     * for an identifier not listed here returns null from get.
     */
    private static final Map<String, Set<String>> HIS_FIELDS_MAP = new HashMap<>();
    static {
        // Built once and stored under four keys below. The 23 paths combine the prefixes a, b,
        // aplan and areality with company, org, job, position and stposition names, plus the
        // evaluation job and affiliate org fields.
        HashSet<String> transferBillFieldSet = Sets.newHashSet("baffiliateorg.id",
                "bevaluationjob.id", "aevaluationjob.id", "aplancompany.id",
                "aplanorg.id", "aplanjob.id", "aplanposition.id",
                "aplanstposition.id", "acompany.id", "aorg.id",
                "aposition.id", "astposition.id", "ajob.id",
                "bcompany.id", "borg.id", "bposition.id",
                "bstposition.id", "bjob.id","arealitycompany.id",
                "arealityorg.id","arealityjob.id","arealityposition.id",
                "arealitystposition.id");
        // The same set object is registered for all four transfer keys, so a change made through
        // any one of them shows up under the others.
        HIS_FIELDS_MAP.put("hdm_transferinbill", transferBillFieldSet);
        HIS_FIELDS_MAP.put("hdm_transferoutbill", transferBillFieldSet);
        HIS_FIELDS_MAP.put("hdm_transferapply", transferBillFieldSet);
        HIS_FIELDS_MAP.put("hdm_mytransferbill", transferBillFieldSet);

        // A separate set holding the 23 transfer paths plus affiliationord.id, 24 entries in all,
        // so adding a path to transferBillFieldSet does not reach this key.
        HIS_FIELDS_MAP.put("hdm_transferbatch", Sets.newHashSet("affiliationord.id",
                "baffiliateorg.id", "bevaluationjob.id", "aevaluationjob.id",
                "aplancompany.id", "aplanorg.id", "aplanjob.id",
                "aplanposition.id", "aplanstposition.id", "acompany.id", "aorg.id",
                "aposition.id", "astposition.id", "ajob.id",
                "bcompany.id", "borg.id", "bposition.id",
                "bstposition.id", "bjob.id", "arealitycompany.id",
                "arealityorg.id","arealityjob.id","arealityposition.id",
                "arealitystposition.id"));

        // Seventeen in, out and plan paths, shared by the two dispatch keys below.
        HashSet<String> dispatchFieldSet = Sets.newHashSet("companyout.id", "deptout.id", "plancompanyin.id",
                "plandepin.id", "companyin.id", "deptin.id",
                "adminorgout.id", "adminorgin.id", "positionout.id",
                "planpositionin.id", "positionin.id", "planstandardposin.id",
                "standardposin.id", "standardposout.id", "jobin.id",
                "jobout.id", "planjob.id");
        HIS_FIELDS_MAP.put("ham_dispatchout", dispatchFieldSet);
        HIS_FIELDS_MAP.put("ham_dispatchin", dispatchFieldSet);

        // adminorgin.id is passed twice and the set keeps one copy, so this key ends up with 11
        // paths rather than 12.
        HIS_FIELDS_MAP.put("ham_dispback", Sets.newHashSet("companyback.id", "deptback.id", "companyin.id",
                "deptin.id", "adminorgin.id", "adminorgin.id",
                "positionout.id", "adminorgback.id", "positionback.id",
                "positionin.id","poststandardback.id","poststandardin.id"));

        // Only three paths, used by the single part-time key.
        HashSet<String> partTimeFieldSet = Sets.newHashSet("bjob.id",
                "aposition.id", "astdposition.id");
        HIS_FIELDS_MAP.put("hdm_parttimeapplybill", partTimeFieldSet);

        // Five base paths, repeated under the onbrdid., onboard. and onbrd. prefixes for 20 in
        // all, so the same fields match whether written directly or reached through one of those
        // three prefixes.
        HashSet<String> onBrdFieldSet = Sets.newHashSet("aadminorg.id", "acompany.id", "ajob.id",
                "aposition.id", "stdposition.id",
                "onbrdid.aadminorg.id", "onbrdid.acompany.id", "onbrdid.ajob.id",
                "onbrdid.aposition.id", "onbrdid.stdposition.id",
                "onboard.aadminorg.id", "onboard.acompany.id", "onboard.ajob.id",
                "onboard.aposition.id", "onboard.stdposition.id",
                "onbrd.aadminorg.id", "onbrd.acompany.id", "onbrd.ajob.id",
                "onbrd.aposition.id", "onbrd.stdposition.id");
        // Every hom_ key from here on shares this one set instance, so all of them are matched
        // against the same 20 paths and change together.
        HIS_FIELDS_MAP.put("hom_personallonbrd", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_personwaitstart", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_personwaitonbrd", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_personhasonbrd", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_personbreakuponbrd", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_onbrdpersoninfo", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_allreservation", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_waitreservation", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_reservationhrconfirm", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_hasreservation", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_breakupreservation", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_allcheckin", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_waitcheckin", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_waitconfirm", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_exceptioncheckin", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_hascheckin", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_breakupcheckin", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_onbrdinvite", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_collectmanageall", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectmanagesub", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectmanagefin", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectmanageterm", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectapproveall", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectapproveing", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectapprovereject", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectapprovepass", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectapprovefail", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectapproveremit", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collectapproveterm", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_acceptmanageall", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_acceptmanageing", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_acceptmanagepass", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_acceptmanageunpass", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_acceptmanagebreakup", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_activehandlealllist", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_activeinhandleinglist", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_activehashandle", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_activehasstop", onBrdFieldSet);

        HIS_FIELDS_MAP.put("hom_collaborationalllist", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collaborationplist", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collaborationdonelist", onBrdFieldSet);
        HIS_FIELDS_MAP.put("hom_collaborationbreakup", onBrdFieldSet);

        // Four paths, shared by all seven htm_ keys below.
        HashSet<String> quitFieldSet = Sets.newHashSet("cmphis.id", "dephis.id",
                "poshis.id", "jobhis.id");
        HIS_FIELDS_MAP.put("htm_quithandle", quitFieldSet);
        HIS_FIELDS_MAP.put("htm_quitapplybasebill", quitFieldSet);
        HIS_FIELDS_MAP.put("htm_interviewhandle", quitFieldSet);
        HIS_FIELDS_MAP.put("htm_interviewmanage", quitFieldSet);
        HIS_FIELDS_MAP.put("htm_certifymange", quitFieldSet);
        HIS_FIELDS_MAP.put("htm_coophandle", quitFieldSet);
        HIS_FIELDS_MAP.put("htm_coopmanage", quitFieldSet);
    }

    /**
     * Returns the live static map, not a copy. A caller that modifies it, or one of its shared
     * sets, changes the result for every later caller and for every key holding that set.
     */
    @Override
    public Map<String, Set<String>> hisFieldsMap() {
        return HIS_FIELDS_MAP;
    }
}
