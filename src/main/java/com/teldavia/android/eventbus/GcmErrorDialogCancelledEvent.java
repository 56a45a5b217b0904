package com.teldavia.android.eventbus;

/**
 * Event posted when the Google Play services error dialog is dismissed.
 */
public class GcmErrorDialogCancelledEvent {
}
