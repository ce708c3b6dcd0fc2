package billing;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for Play's billing, which is not here: every purchase answers unpaid, unless a test set its SKU paid. */
public final class Billing {
    private static final Set<String> PAID = new HashSet<>();

    public static boolean purchase(String sku) {
        return PAID.contains(sku);
    }

    /** Only a test calls this. */
    public static void setPaid(String sku) {
        PAID.add(sku);
    }
}
