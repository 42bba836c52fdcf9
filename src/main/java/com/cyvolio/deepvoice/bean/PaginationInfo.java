/*
 * Holds a total count, current page and page size, all defaulting to 0.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class PaginationInfo extends NoObfuscationClassBase {
    public int totalNum;
    public int currentPage;
    public int pageSize;
}
