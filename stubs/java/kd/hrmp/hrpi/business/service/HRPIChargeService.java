/*
 * Stand-in for the sibling module hrpi's charge-person service: keeps charge records (id, person,
 * chargeperson = depemp id, adminorg, changesource.id, effdt, enddate) in memory.
 */
package kd.hrmp.hrpi.business.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.orm.ORM;

public class HRPIChargeService {
    private static final HRPIChargeService INSTANCE = new HRPIChargeService();
    private final List<Map<String, Object>> records = new ArrayList<>();

    public static HRPIChargeService getInstance() {
        return INSTANCE;
    }

    /** Operatetype "0" adds a record, "1" closes the open record of that depemp and adminorg at effdt, "2" moves record id to chargeperson. */
    public synchronized void setChargePerson(List<Map<String, Object>> params) {
        for (Map<String, Object> param : params) {
            switch (String.valueOf(param.get("operatetype"))) {
                case "0":
                    Map<String, Object> record = new HashMap<>();
                    record.put("id", ORM.create().genLongId("hrpi_charge"));
                    record.put("person", param.get("person"));
                    record.put("chargeperson", param.get("depemp"));
                    record.put("adminorg", param.get("adminorg"));
                    record.put("changesource.id", param.get("changesource"));
                    record.put("effdt", param.get("effdt"));
                    record.put("enddate", null);
                    records.add(record);
                    break;
                case "1":
                    records.stream().filter(r -> r.get("enddate") == null
                            && Objects.equals(r.get("chargeperson"), param.get("depemp"))
                            && Objects.equals(r.get("adminorg"), param.get("adminorg")))
                        .forEach(r -> r.put("enddate", param.get("effdt")));
                    break;
                case "2":
                    records.stream().filter(r -> Objects.equals(r.get("id"), param.get("id")))
                        .forEach(r -> r.put("chargeperson", param.get("chargeperson")));
                    break;
                default:
                    throw new IllegalArgumentException("unknown operatetype " + param.get("operatetype"));
            }
        }
    }

    /** Person id to copies of that person's records open at the date. */
    public synchronized Map<Long, List<Map<String, Object>>> queryChargeByPersonId(List<Long> personIds, Date date) {
        return records.stream()
            .filter(r -> personIds.contains(r.get("person")) && (r.get("effdt") == null || !((Date) r.get("effdt")).after(date))
                && (r.get("enddate") == null || !((Date) r.get("enddate")).before(date)))
            .map(HashMap::new)
            .collect(Collectors.groupingBy(r -> (Long) r.get("person")));
    }

    /** Copies of all records. */
    public synchronized List<Map<String, Object>> getRecords() {
        return records.stream().map(r -> (Map<String, Object>) new HashMap<>(r)).collect(Collectors.toList());
    }

    public synchronized void clear() {
        records.clear();
    }
}
