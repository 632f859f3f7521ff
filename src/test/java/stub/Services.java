package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import com.elbeto.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric starts no service by itself: this makes DownloadService and hands its binder to the
 * screens that bind it.
 */
public final class Services {

    public static DownloadService bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(null));
        return service;
    }
}
