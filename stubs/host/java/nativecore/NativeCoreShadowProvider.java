// A stand-in for loading the native core: registers the shadows that answer its natives (and the
// push server's instance id, the device's camera, display surface, preview JPEGs and GPU limit, and the
// PDF viewer's renderer) for every run and test (listed in META-INF/services/org.robolectric.internal.ShadowProvider).
package nativecore;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import backend.Backend;
import device.ShadowSceneCamera;
import push.PushServer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Robolectric instruments the app's packages, so System.loadLibrary there does nothing and each
 * native method goes to its shadow here. The core's and the backend's state start fresh for every
 * test.
 */
public class NativeCoreShadowProvider implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        CoreState.reset();
        ScanSession.reset();
        Backend.reset();
        PushServer.reset();
        ShadowSceneCamera.reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"de.valvono", "de.fenrovex", "com.google.firebase.iid", "org.opencv.android", "com.shockwave.pdfium"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        Map<String, String> shadows = new LinkedHashMap<>();
        shadows.put("de.valvono.DSConfigurationUtils", "nativecore.ShadowDSConfigurationUtils");
        shadows.put("de.valvono.ui.objects.Font", "nativecore.ShadowFont");
        shadows.put("de.valvono.menu.DSMenuConfiguration", "nativecore.ShadowDSMenuConfiguration");
        shadows.put("de.fenrovex.services.BARProfileService", "nativecore.ShadowBARProfileService");
        shadows.put("de.valvono.internal.services.DSManagerIntern", "nativecore.ShadowDSManagerIntern");
        shadows.put("de.valvono.services.DSUserService", "nativecore.ShadowDSUserService");
        shadows.put("de.valvono.provider.document.DSDocumentProviderImpl", "nativecore.ShadowDSDocumentProviderImpl");
        shadows.put("de.valvono.domain.DSDocument", "nativecore.ShadowDSDocument");
        shadows.put("de.valvono.domain.DSPage", "nativecore.ShadowDSPage");
        shadows.put("de.valvono.domain.DSDocumentHistory", "nativecore.ShadowDSDocumentHistory");
        shadows.put("de.valvono.domain.DSFieldConfiguration", "nativecore.ShadowDSFieldConfiguration");
        shadows.put("de.valvono.domain.DSFieldGroup", "nativecore.ShadowDSFieldGroup");
        shadows.put("de.valvono.domain.DSField", "nativecore.ShadowDSField");
        shadows.put("de.valvono.provider.documentstateprovider.DSDocumentStateProvider", "nativecore.ShadowDSDocumentStateProvider");
        shadows.put("de.valvono.services.DSDocumentService", "nativecore.ShadowDSDocumentService");
        shadows.put("de.valvono.provider.contracts.DSContractsProviderImpl", "nativecore.ShadowDSContractsProviderImpl");
        shadows.put("de.valvono.domain.DSContract", "nativecore.ShadowDSContract");
        shadows.put("de.valvono.smartinfo.provider.DSInboxProviderImpl", "nativecore.ShadowDSInboxProviderImpl");
        shadows.put("de.valvono.smartinfo.domain.DSInboxEntry", "nativecore.ShadowDSInboxEntry");
        shadows.put("de.valvono.provider.document.server.DSDocumentServerProviderImpl", "nativecore.ShadowDSDocumentServerProviderImpl");
        shadows.put("com.google.firebase.iid.FirebaseInstanceId", "push.ShadowFirebaseInstanceId");
        shadows.put("com.shockwave.pdfium.PdfiumCore", "pdfium.ShadowPdfiumCore");
        shadows.put("de.valvono.provider.liveScan.DSLiveScanProviderImpl", "nativecore.ShadowDSLiveScanProviderImpl");
        shadows.put("de.valvono.provider.cropImage.DSCropImageProviderImpl", "nativecore.ShadowDSCropImageProviderImpl");
        shadows.put("de.valvono.provider.scannedImage.DSScannedImageProviderImpl", "nativecore.ShadowDSScannedImageProviderImpl");
        shadows.put("org.opencv.android.Utils", "nativecore.ShadowUtils");
        shadows.put("android.hardware.Camera", "device.ShadowSceneCamera");
        shadows.put("android.view.SurfaceView", "device.ShadowDisplaySurfaceView");
        shadows.put("android.graphics.YuvImage", "device.ShadowNv21YuvImage");
        shadows.put("de.valvono.utils.ImageUtils", "device.ShadowImageUtils");
        return shadows.entrySet();
    }
}
