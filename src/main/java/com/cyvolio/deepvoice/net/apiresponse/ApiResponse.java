/*
 * Generic envelope for a server reply. LoadDataModelImp reads data for single-object loads and
 * dataList for list loads.
 */
package com.cyvolio.deepvoice.net.apiresponse;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.util.List;

/**
 * ApiResponse data format at sever
 */
public class ApiResponse<T> extends NoObfuscationClassBase{
    public int rspType ;
    public T data;
    public List<T> dataList;
}
