package com.lanbetro.messaging.upload;

/**
 * The stages an outbox message goes through, reported in Event.state.
 */
public enum  UploadState {
    SAVE, /* Triggered by an event to save the message */
    UPLOAD, /* Message has been updated and uploaded fully */
    DELETE /* Message has been removed from the outbox */
}
