/*
 * Holds a boxed has_next_page value and a list of SubscribeDataInfo entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;
import java.util.List;

public class SearchPublicResultPageInfo extends NoObfuscationClassBase implements Serializable {
    public Integer has_next_page;
    public List<SubscribeDataInfo> weixin_subscription_forms;
}
