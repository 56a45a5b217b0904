package com.teldavia.android.utils.ads;

/**
 * Text for the errorCode values passed to AdsLoadManager.onError and to its simulated failures.
 * Codes 5 to 16 have no entry and map to "Error unknown".
 */
public class FlurryAdsErrorCodes {
    /**
     * No internet connection
     */
    public static final int FLURRY_ERROR_NO_INTERNET_CONNECTIVITY = 1;
    /**
     * Each code constant is paired with a _DESC string that getErrorCodeDescription returns for
     * that code.
     */
    public static final String FLURRY_ERROR_NO_INTERNET_DESC = "No internet connection";
    /**
     * Occurs when ad has not been prepared
     */
    public static final int FLURRY_ERROR_MISSING_AD_CONTROLLER = 2;
    public static final String FLURRY_ERROR_MISSING_AD_CONTROLLER_DESC = "Occurs when ad has not been prepared";
    /**
     * A valid context is missing
     */
    public static final int FLURRY_ERROR_NO_CONTEXT = 3;
    public static final String FLURRY_ERROR_NO_CONTEXT__DESC = "A valid context is missing";
    /**
     * The ad unit that is used is invalid.
     */
    public static final int FLURRY_ERROR_INVALID_AD_UNIT = 4;
    public static final String FLURRY_ERROR_INVALID_AD_UNIT_DESC = "The ad unit that is used is invalid.";
    /**
     * Triggered when you call displayAd() on an ad object that is not ready
     */
    public static final int FLURRY_ERROR_AD_NOT_READY = 17;
    public static final String FLURRY_ERROR_AD_NOT_READY_DESC = "Triggered when you call displayAd() on an ad object" +
            " that is not ready";
    /**
     * Device is in wrong orientation for banner or interstitial ads
     */
    public static final int FLURRY_ERROR_WRONG_ORIENTATION = 18;
    public static final String FLURRY_ERROR_WRONG_ORIENTATION_DESC = "Device is in wrong orientation for banner or " +
            "interstitial ads";
    /**
     * Banner ad wasn’t placed in a ViewGroup
     */
    public static final int FLURRY_ERROR_NO_VIEW_GROUP = 19;
    public static final String FLURRY_ERROR_NO_VIEW_GROUP_DESC = "Banner ad wasn’t placed in a ViewGroup";
    /**
     * Ad was unfilled by server.
     * Could be due to incorrect ad request, incorrect ad space configuration or no fill at request location at the
     * moment
     */
    public static final int FLURRY_ERROR_AD_WAS_UNFILLED = 20;
    public static final String FLURRY_ERROR_AD_WAS_UNFILLED_DESC = "Ad was unfilled by server. Could be due to " +
            "incorrect ad request, incorrect ad space configuration or no fill at request location at the moment";
    /**
     * Ad request made with incorrect class for corresponding ad space
     */
    public static final int FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE = 21;
    public static final String FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE_DESC = "Ad request made with incorrect class" +
            " for corresponding ad space";
    /**
     * Device is locked during ad request
     */
    public static final int FLURRY_ERROR_DEVICE_LOCKED = 22;
    public static final String FLURRY_ERROR_DEVICE_LOCKED_DESC = "Device is locked during ad request";


    /**
     * Never returns null or empty: every case and the default assign a string, so the initial ""
     * is always replaced. For example, 20 gives the unfilled text, while -1 or 5 give "Error
     * unknown".
     */
    public static String getErrorCodeDescription(int errorCode) {
        String errorDesc = "";
        switch (errorCode) {
            case FLURRY_ERROR_NO_INTERNET_CONNECTIVITY:
                errorDesc = FLURRY_ERROR_NO_INTERNET_DESC;
                break;
            case FLURRY_ERROR_MISSING_AD_CONTROLLER:
                errorDesc = FLURRY_ERROR_MISSING_AD_CONTROLLER_DESC;
                break;
            case FLURRY_ERROR_NO_CONTEXT:
                errorDesc = FLURRY_ERROR_NO_CONTEXT__DESC;
                break;
            case FLURRY_ERROR_INVALID_AD_UNIT:
                errorDesc = FLURRY_ERROR_INVALID_AD_UNIT_DESC;
                break;
            case FLURRY_ERROR_AD_NOT_READY:
                errorDesc = FLURRY_ERROR_AD_NOT_READY_DESC;
                break;
            case FLURRY_ERROR_WRONG_ORIENTATION:
                errorDesc = FLURRY_ERROR_WRONG_ORIENTATION_DESC;
                break;
            case FLURRY_ERROR_NO_VIEW_GROUP:
                errorDesc = FLURRY_ERROR_NO_VIEW_GROUP_DESC;
                break;
            case FLURRY_ERROR_AD_WAS_UNFILLED:
                errorDesc = FLURRY_ERROR_AD_WAS_UNFILLED_DESC;
                break;
            case FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE:
                errorDesc = FLURRY_ERROR_INCORRECT_CLASS_FOR_AD_SPACE_DESC;
                break;
            case FLURRY_ERROR_DEVICE_LOCKED:
                errorDesc = FLURRY_ERROR_DEVICE_LOCKED_DESC;
                break;
            // A new code constant also needs its own case here, or its description is never
            // returned.
            default:
                errorDesc = "Error unknown";
        }
        return errorDesc;
    }
}
