package com.cyvolio.deepvoice.listener;

/** 用户点击back. */
public interface ActivityBackPressedListener {
  /** @return 是否消耗 back. */
  boolean onBackPressed();
}
