/*
 * Checks ImageUtils.compressImageFile on a 3000x2000 photo whose EXIF tag says to rotate it 90
 * degrees. The test asks for output within 1000x1000 and 100 KB, then checks the saved file's size
 * and its decoded dimensions. Robolectric with native graphics does the real JPEG encoding and
 * decoding.
 */
package app.prefs;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.lorvotra.lovechat.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void compressedPhotoIsUprightWithinBoundsAndSize() throws Exception {
        // Points MainApplication.cacheDir at the test application's cache folder before the photo
        // path is built from it.
        MainApplication.cacheDir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        int[] noise = new int[3000 * 2000];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            // Random opaque pixels compress poorly, so the 100 KB limit is really tested. Seed 1
            // gives the same image on every run.
            noise[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        String photo = MainApplication.cacheDir + "/photo.jpg";
        ImageUtils.saveBitmapToFile(photo, Bitmap.createBitmap(noise, 3000, 2000, Bitmap.Config.ARGB_8888));
        ExifInterface exif = new ExifInterface(photo);
        // After the 90-degree turn the upright photo is 2000 wide and 3000 tall, which is what the
        // size checks below expect.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        String out = ImageUtils.compressImageFile(photo, 1000, 1000, 100);

        assertTrue(new File(out).length() <= 100 * 1024);
        Bitmap result = BitmapFactory.decodeFile(out);
        // Fitting 3000 tall into 1000 scales by 1/3, so the width becomes 2000/3 = 666.7, rounded
        // to 667. Height 1000 with width 667 shows that the rotation was applied and the aspect
        // ratio kept.
        assertEquals(1000, result.getHeight());
        assertEquals(667, result.getWidth());
    }
}
