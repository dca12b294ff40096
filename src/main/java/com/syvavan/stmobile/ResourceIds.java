/*
 * Has no members, and the private constructor blocks creating instances.
 */
package com.syvavan.stmobile;

public final class ResourceIds {

    private ResourceIds() {
    }

}
