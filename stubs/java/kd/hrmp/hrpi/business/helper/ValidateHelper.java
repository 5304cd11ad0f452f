/*
 * Stand-in for the sibling module hrpi: checks request maps, writing one message per problem
 * into the set it was given.
 */
package kd.hrmp.hrpi.business.helper;

import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class ValidateHelper {
    private final Set<String> errors;

    private ValidateHelper(Set<String> errors) {
        this.errors = errors;
    }

    public static ValidateHelper getInstance(Set<String> errors) {
        return new ValidateHelper(errors);
    }

    public Predicate<Map<String, Object>> validateMustInput(String[] keys) {
        return map -> {
            boolean valid = true;
            for (String key : keys) {
                if (map == null || map.get(key) == null) {
                    errors.add(key + " is required");
                    valid = false;
                }
            }
            return valid;
        };
    }
}
