package com.cyvolio.deepvoice.net;

/**
 * 不需要被混淆的类的基类
 * <p>
 * Gson解析的时候必须是各个属性不能被混淆才行，需要和服务器协商接口，所以相关的类是不能被混淆的
 *
 */

public class NoObfuscationClassBase {
}
