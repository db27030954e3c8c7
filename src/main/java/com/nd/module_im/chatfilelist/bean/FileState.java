package com.nd.module_im.chatfilelist.bean;

/** Transfer state of a file in the chat-file list. */
public enum FileState {
    TRANSMIT_UNSTART, TRANSMITTING, TRANSMIT_SUCCESS, TRANSMIT_FAIL
}
