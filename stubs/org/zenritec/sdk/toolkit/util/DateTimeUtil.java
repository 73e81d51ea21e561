// Stand-in for the maker's toolkit library.
package org.zenritec.sdk.toolkit.util;

import java.time.LocalDate;

public final class DateTimeUtil {
    public static String today() {
        return LocalDate.now().toString();
    }
}
