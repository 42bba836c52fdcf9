package com.cyvolio.deepvoice.event;

/**
 * Describe: 回到主界面
 */

public class GotoMainFragmentEvent extends BaseEvent {
}
