package com.teldavia.android.eventbus;

/**
 * Event asking the filter screen to show the Pro required dialog.
 */
public class NeedShowProRequiredDialogEvent {
}
