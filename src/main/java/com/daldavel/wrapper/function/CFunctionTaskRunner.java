/*
 * Sets up the static CFunction and CResource helpers for an activity and its GL surface when
 * constructed, and passes GL surface size changes from the kernel on to CFunction. uninitialize
 * tears both helpers down in the same order they were set up.
 */
package com.daldavel.wrapper.function;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.daldavel.wrapper.kernel.CWrapper;
import com.daldavel.wrapper.kernel.CWrapperData;
import com.daldavel.wrapper.kernel.CWrapperKernel;

public class CFunctionTaskRunner extends CWrapper {
    public CFunctionTaskRunner(Activity _activity, GLSurfaceView _glsurfaceview) {
        initialize(_activity, _glsurfaceview);
    }

    private void initialize(Activity _activity, GLSurfaceView _glsurfaceview) {
        CFunction.initialize(_activity, _glsurfaceview);
        CResource.initialize(_activity);
    }

    public void uninitialize() {
        CFunction.uninitialize();
        CResource.uninitialize();
    }

    @Override
    public void onKernelStateChanged(CWrapperKernel.EKernelState _eKernelState) {
        super.onKernelStateChanged(_eKernelState);
        switch(_eKernelState)
        {
        // The superclass has already handled the change by this point; CFunction then receives the
        // original width and height first, followed by the display width and height, all read from
        // the CWrapperData singleton.
        case GLSURFACEVIEW_SIZE_CHANGED:
            CWrapperData wrapperData = CWrapperData.getInstance();
            CFunction.onSizeChanged(wrapperData.getOriginalWidth(), wrapperData.getOriginalHeight(), wrapperData.getDisplayWidth(), wrapperData.getDisplayHeight());
            break;
        default:
            break;
        }
    }
}
