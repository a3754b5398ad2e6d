package com.weltania.vpcalc.fragments;

import com.weltania.vpcalc.beans.SysEvalModel;

/**
 * To provide the SysEvalModel.<br/>
 */
public interface SysEvalModelProvider {

    /**
     * Get <code>SysEvalModel</code> object.<br/>
     */
    public SysEvalModel getModel();
}
