package com.teldavia.android.eventbus;

import com.teldavia.android.model.pro.ProModel;

/**
 * Event carrying the PRO model of a PRO extension.
 */
public class ProExtendEvent {

    private ProModel mProModel;

    public ProExtendEvent(ProModel proModel) {
        this.mProModel = proModel;
    }

    /**
     * Returns the model exactly as it was passed to the constructor.
     */
    public ProModel getProExtend() {
        return mProModel;
    }
}
