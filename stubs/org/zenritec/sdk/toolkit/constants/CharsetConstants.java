// Stand-in for the maker's toolkit library.
package org.zenritec.sdk.toolkit.constants;

public final class CharsetConstants {
    public static final String UTF_8_NAME = "UTF-8";
}
