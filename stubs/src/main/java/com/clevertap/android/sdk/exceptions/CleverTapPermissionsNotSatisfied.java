/* Stand-in for CleverTap's exception (see CleverTapAPI): a permission it needs is missing. */
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {
}
