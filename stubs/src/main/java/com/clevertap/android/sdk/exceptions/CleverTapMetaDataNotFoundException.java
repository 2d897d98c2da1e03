/* Stand-in for CleverTap's exception (see CleverTapAPI): the account meta-data is missing. */
package com.clevertap.android.sdk.exceptions;

public class CleverTapMetaDataNotFoundException extends Exception {
}
