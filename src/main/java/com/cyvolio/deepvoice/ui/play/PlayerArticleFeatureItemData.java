/*
 * Serializable data for an article-feature item: author header URL, name, feature text and follow
 * flag.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerArticleFeatureItemData extends NoObfuscationClassBase implements Serializable,PlayerUIItemData{
    public String headerUrl;
    public String authorName;
    public String articleFeature;
    public boolean followed;
}
