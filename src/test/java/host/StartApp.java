package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): resolves the app's launch intent through the package manager as a
 * device does, starts that activity with its permissions granted on the camera and media store
 * stand-ins, taps the views whose texts -Dstart.clicks names (comma separated; a tap that starts a screen
 * goes on in it), then prints the
 * visible texts and the media store's rows and writes a screenshot to target/start-screen.png.
 * Its name matches none of surefire's test patterns: only -Dtest=StartApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Cameras, the media provider and permissions are set up before the activity is built,
        // since it can use them as it starts.
        StandInCamera.addCameras();
        // Media.EXTERNAL_CONTENT_URI uses the "media" authority, so the query below reaches this
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

        // This is null when the manifest has no launcher activity, and the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launch: " + launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        // An unset property gives one empty text, which is skipped below. Texts are not trimmed,
        // so "OK, Cancel" taps " Cancel".
        for (String text : System.getProperty("start.clicks", "").split(",")) {
            if (!text.isEmpty()) {
                System.out.println("tap: " + text + (click(activity.getWindow().getDecorView(), text) ? "" : " (not found)"));
                // Runs what the tap posted, so an activity it started is seen below.
                ShadowLooper.idleMainLooper();
                // A tap that opens another screen goes on there, as on a device.
                Intent next = shadowOf(activity).getNextStartedActivity();
                // An intent without a component, such as one naming only an action, is not
                // followed.
                if (next != null && next.getComponent() != null) {
                    // The previous activity stays as it was. Later taps and the output look only
                    // at the new one.
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                }
            }
        }
        // Loads on background threads (the album's photos, thumbnails) end before the screenshot.
        for (int i = 0; i < 20; i++) {
            // This waits at most 20 times 100 ms, 2 s in all. Loads taking longer miss the output.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(root);

        try (Cursor rows = app.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID, Media.BUCKET_DISPLAY_NAME, Media.DATA}, null, null, null)) {
            while (rows.moveToNext()) {
                System.out.println("media store: " + rows.getLong(0) + " " + rows.getString(1) + " " + rows.getString(2));
            }
        }

        // createBitmap throws if the decor view has zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and opening fails if no target folder is
        // there.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static boolean click(View view, String text) {
        // Matches exactly and case-sensitively, on shown views only. The first match in
        // depth-first order wins.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            // As a touch does, the tap reaches the nearest clickable view that holds the text.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            // This is false when no listener took the click, which the caller prints as not found.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
