/*
 * Stand-in for the sibling module hrpi: phone and identity-card checks.
 */
package kd.hrmp.hrpi.business.init.common;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;

public class CommonServiceUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /** A phone in the form "+code-number": a 1-4 digit code and a 4-20 digit number. */
    public static boolean validatePhone(String phone) {
        return phone != null && phone.matches("\\+\\d{1,4}-\\d{4,20}");
    }

    /** An 18-character mainland identity card: 17 digits, a real birth date, the MOD 11-2 check character. */
    public static boolean validIdentityCardNo(Object context, String country, String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(cardNumber.substring(6, 14),
                DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (cardNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(cardNumber.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }
}
