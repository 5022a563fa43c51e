package com.galvovex.cebx.internal.broadcast;

/**
 * 广播及组播发送的消息，内容字段见 {@link Message}；发送时经 JsonBinder 转为 JSON。
 */
public class Msg extends Message {
}
