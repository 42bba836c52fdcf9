/*
 * Pairs an ArticleInfo with a float percent value.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerHistoryModel extends NoObfuscationClassBase implements Serializable {
    public ArticleInfo info;
    public float percent;

    /**
     * Delegates to ArticleInfo equality (the wrapped form) plus an exact float match on percent;
     * info must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PlayerHistoryModel)) {
            return false;
        }
        return info.equals (((PlayerHistoryModel) obj).info) && percent==((PlayerHistoryModel) obj).percent;
    }

}
