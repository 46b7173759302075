package com.lorvotra.lovechat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app under Robolectric from its launcher activity, as Android does, and
 * carries out the commands of the file named by -Dcommands, one a line, as the file grows:
 * click ID|TEXT, type ID TEXT, scroll ID|TEXT, back, wait [MS], allow, deny, photo, dump,
 * shot NAME. At the file's end the app keeps running until more lines come, up to a line quit.
 * It plays the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void run() throws Exception {
        Host host = new Host().launch();
        try (RandomAccessFile file = new RandomAccessFile(System.getProperty("commands"), "r")) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (true) {
                if (host.exited || host.top() == null) {
                    System.out.println("the app has closed");
                    return;
                }
                int b = file.read();
                if (b < 0) {
                    // The app runs on in about real time while the file waits for more lines.
                    Thread.sleep(35);
                    host.settle(0);
                } else if (b != '\n') {
                    line.write(b);
                } else {
                    String command = line.toString(StandardCharsets.UTF_8).trim();
                    line.reset();
                    if (!carryOut(host, command)) {
                        return;
                    }
                }
            }
        }
    }

    /** Carries out one command line; false at quit. */
    private boolean carryOut(Host host, String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        System.out.println("> " + line);
        try {
            switch (words[0]) {
                case "click": host.click(line.substring(6)); break;
                case "type": host.type(words[1], words.length > 2 ? words[2] : ""); break;
                case "scroll": host.scroll(line.substring(7)); break;
                case "back": host.back(); break;
                case "wait": host.settle(words.length > 1 ? Integer.parseInt(words[1]) : 1000); break;
                case "allow": host.answerPermissions(true); break;
                case "deny": host.answerPermissions(false); break;
                case "photo": Device.photo(host); break;
                case "dump": dump(host); break;
                case "shot": shot(host, words[1]); break;
                case "quit": return false;
                default: System.out.println("unknown command " + words[0]);
            }
        } catch (AssertionError e) {
            System.out.println(e.getMessage());
        }
        return true;
    }

    private void dump(Host host) {
        System.out.println("[" + host.top().getClass().getSimpleName() + "]");
        System.out.print(host.texts());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void shot(Host host, String name) throws Exception {
        View decor = host.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : host.windows()) {
            int save = canvas.save();
            if (w != decor) {
                canvas.translate((decor.getWidth() - w.getWidth()) / 2f, (decor.getHeight() - w.getHeight()) / 2f);
            }
            w.draw(canvas);
            canvas.restoreToCount(save);
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
