package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: not matched by Surefire's default includes, run it with
 *   mvn -q test -Dtest=RunApp [-Dscreenshot=target/screen.png]
 * The application class is created first, then the launcher activity from the manifest; its window
 * is written to a PNG and its visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        publisherserver.PublisherServer.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // setPackage keeps resolution to this app, and the same intent is passed to buildActivity
        // so the activity's getIntent returns it.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("the manifest declares no launcher activity", info);
        System.out.println("launcher activity: " + info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Runs the tasks the activity posted to the main looper during setup, so the drawing below
        // shows their result.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, System.getProperty("screenshot", "target/screenshot.png"));
    }

    /** Writes the activity's window to a PNG and prints every visible text in it. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size comes from the layout done in setup; at mdpi one dp is one pixel, so
        // w360dp-h640dp gives a screen of 360 by 640 pixels. A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Made absolute so that getParentFile is not null for a bare name such as screen.png.
        File out = new File(path).getAbsoluteFile();
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen of " + activity.getClass().getSimpleName() + ": " + out);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view returns before its children are visited, so its whole subtree
        // is left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint; when both are empty, or the hint is null,
            // nothing is printed.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  text: " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
