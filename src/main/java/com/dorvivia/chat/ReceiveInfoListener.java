/*
 * Callback contract for passing one received chat message to a handler.
 */
package com.dorvivia.chat;

import com.dorvivia.model.MessageModel;

/**
 * 负责消息处理的接口类函数
 * */

public interface ReceiveInfoListener {

    public boolean receive(MessageModel msgModel);

}
