/*
 * Creates DownloadService through Robolectric and registers the binder from its onBind for that
 * component, so a later bindService for it connects to this instance.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.elbeto.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric starts no service by itself: this makes DownloadService and hands its binder to the
 * screens that bind it.
 */
public final class Services {

    public static ServiceController<DownloadService> bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.get().onBind(null));
        // The controller is returned so that a test can take the service through the rest of its
        // lifecycle.
        return service;
    }
}
