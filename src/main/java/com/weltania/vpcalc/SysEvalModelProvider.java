/*
 * Exposes the one shared SysEvalModel to callers holding a provider.
 */
package com.weltania.vpcalc;

import com.weltania.vpcalc.beans.SysEvalModel;

public interface SysEvalModelProvider {
	public SysEvalModel getModel();
}
