package stubs;

/**
 * Stand-in helper (not part of the app): the check of an 18-character resident ID number
 * (17 digits, a birth date yyyyMMdd at 7..14, and the ISO 7064 MOD 11-2 check character) that the
 * backend and face-ID cloud stand-ins apply.
 */
public final class IdCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    private IdCard() {
    }

    /** The check character of the first 17 digits. */
    public static char checkChar(String first17) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK.charAt(sum % 11);
    }

    public static boolean valid(String id) {
        if (id == null || id.length() != 18) {
            return false;
        }
        String s = id.toUpperCase();
        for (int i = 0; i < 17; i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        int month = Integer.parseInt(s.substring(10, 12));
        int day = Integer.parseInt(s.substring(12, 14));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        return s.charAt(17) == checkChar(s);
    }
}
