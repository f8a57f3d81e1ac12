package com.valdeza.ehealth.ui.widget.chat;

import com.tencent.TIMMessage;
import com.tencent.TIMMessageDraft;

import java.util.List;

/**
 * What a chat screen does for ChatInput and ChatPresenter. ChatInput and the presenter call the
 * first name of each group; the chat screens implement one of the names of each group, so the
 * others hand on to the next name in the group:
 * showMessage / onNewMessage, showMessages / onHistoryMessages / loadHistory,
 * clearAllMessage / clearMessages, onSendMessageFail / onMessageSendError / onSendError,
 * openAlbum / pickImage, openCamera / takePhoto, startVoiceRecording / onVoiceRecordStart /
 * startVoice, stopVoiceRecording / onVoiceRecordEnd / stopVoice, showDraft / fillDraft /
 * appendDraft, startVideoCall / startAudioCall, selectShareContent / onMenuAction.
 */
public interface ChatView {

    // ---- messages ----

    /** A new message (received or being sent) to add to the list. */
    default void showMessage(TIMMessage message) {
        onNewMessage(message);
    }

    default void onNewMessage(TIMMessage message) {
    }

    /** Older messages loaded for the top of the list. */
    default void showMessages(List<TIMMessage> messages) {
        onHistoryMessages(messages);
    }

    default void onHistoryMessages(List<TIMMessage> messages) {
        loadHistory(messages);
    }

    default void loadHistory(List<TIMMessage> messages) {
    }

    default void clearAllMessage() {
        clearMessages();
    }

    void clearMessages();

    /** Sending a message failed with this code and description. */
    default void onSendMessageFail(int code, String desc, TIMMessage message) {
        onMessageSendError(code, desc, message);
    }

    default void onMessageSendError(int code, String desc, TIMMessage message) {
        onSendError(code, desc, message);
    }

    default void onSendError(int code, String desc, TIMMessage message) {
    }

    // ---- input ----

    void sendText();

    /** Sends the recorded video file at this path. */
    void sendVideo(String path);

    default void openAlbum() {
        pickImage();
    }

    default void pickImage() {
    }

    default void openCamera() {
        takePhoto();
    }

    default void takePhoto() {
    }

    default void startVoiceRecording() {
        onVoiceRecordStart();
    }

    default void onVoiceRecordStart() {
        startVoice();
    }

    default void startVoice() {
    }

    /** Ends the voice recording; with send true the recording is sent. */
    default void stopVoiceRecording(boolean send) {
        onVoiceRecordEnd(send);
    }

    default void onVoiceRecordEnd(boolean send) {
        stopVoice(send);
    }

    default void stopVoice(boolean send) {
    }

    /** The conversation's saved draft, to put back into the input. */
    default void showDraft(TIMMessageDraft draft) {
        fillDraft(draft);
    }

    default void fillDraft(TIMMessageDraft draft) {
        appendDraft(draft);
    }

    default void appendDraft(TIMMessageDraft draft) {
    }

    default void startVideoCall() {
        startAudioCall();
    }

    default void startAudioCall() {
    }

    /** A share item of the "more" menu (101 card, 103 plan, 104 follow-up, 105 packet, 1 collect). */
    default void selectShareContent(long type) {
        onMenuAction(type);
    }

    void onMenuAction(long type);
}
