/*
 * Plain holder of a target tag and a message string, both public and set in the constructor.
 */
package com.fenreren.yifei.saas.xuzhou.bean;

/**
 * EventBus 消息：tag 指定接收的界面，message 为内容（如扫到的条码）
 */
public class MessageEvent {
    public String tag;
    public String message;

    public MessageEvent(String tag, String message) {
        this.tag = tag;
        this.message = message;
    }
}
