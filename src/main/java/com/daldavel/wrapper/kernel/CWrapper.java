/*
 * Base for objects told of kernel states: the constructor adds each new instance to
 * CWrapperKernel's shared list, and the default handler only logs the state under the subclass
 * name.
 */
package com.daldavel.wrapper.kernel;

import android.util.Log;

/**
 * Each instance is registered with the kernel on construction and is told of every kernel state
 * until the kernel is destroyed. Subclasses override onKernelStateChanged and call super.
 */
public class CWrapper {
	public CWrapper() {
		CWrapperKernel.register(this);
	}

	public void onKernelStateChanged(CWrapperKernel.EKernelState _eKernelState) {
		Log.d("CWrapper", getClass().getSimpleName() + " : " + _eKernelState);
	}
}
