package com.teldavia.android.model.pro;

/**
 * Response of member/pro/extend, cancel and expire. None of its keys are read: a parsed, non-null
 * object only tells that the request came back.
 */
public class ProModel {
}
