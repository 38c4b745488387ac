package net.zenvotro.winscanner.core;

/**
 *
 * The source of the intent that started this activity.
 *
 */
enum IntentSource {
    /**
     * Reordering these constants changes their ordinal() values.
     */
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
