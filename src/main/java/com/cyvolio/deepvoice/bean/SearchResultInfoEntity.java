/*
 * Wraps an untyped object with a display type and flags marking the first and last entries of a
 * type.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class SearchResultInfoEntity extends NoObfuscationClassBase {
    public Integer displayType;
    public Object object;
    public boolean isLastType;
    public boolean isFirstType;

    /**
     * Argument order is object, displayType, isFirstType, isLastType, which differs from field
     * order; swapping the two booleans would still compile.
     */
    public SearchResultInfoEntity(Object object, Integer displayType, boolean isFirstType, boolean isLastType) {
        this.object = object;
        this.displayType = displayType;
        this.isFirstType = isFirstType;
        this.isLastType = isLastType;
    }
}
