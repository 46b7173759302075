package com.lorvotra.lovechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * A plain stand-in for the device under the start and the tests: its camera and gallery, which
 * answer with a plain picture, and its audio decoder, which reads a medium's length off the WAV
 * header that its address serves.
 */
final class Device {

    private Device() {
    }

    /**
     * Answers the pending camera by writing a plain picture to its EXTRA_OUTPUT, or the pending
     * gallery pick with a plain picture's Uri, both with RESULT_OK.
     */
    static void photo(Host host) throws IOException {
        String action = host.outside == null ? null : host.outside.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            Uri output = host.outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = host.app.getContentResolver().openOutputStream(output)) {
                picture(Color.rgb(70, 130, 180)).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            host.answerOutside(Activity.RESULT_OK, null);
        } else if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gallery.jpg");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                picture(Color.rgb(220, 120, 60)).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            host.answerOutside(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } else {
            throw new AssertionError("no camera or gallery is open");
        }
    }

    private static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Tells Robolectric's MediaPlayer the length of each medium from the file that its address serves. */
    static void decodeAudio() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try (InputStream in = new URL(ReflectionHelpers.<String>getField(source, "dataSource")).openStream()) {
                return new ShadowMediaPlayer.MediaInfo(wavMillis(in), 100);
            } catch (IOException e) {
                return null;
            }
        });
    }

    /** The length of a WAV file in ms: its data chunk's frame count over the fmt chunk's rate. */
    private static int wavMillis(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] riff = new byte[12];
        data.readFully(riff);
        String riffText = new String(riff, StandardCharsets.ISO_8859_1);
        if (!riffText.startsWith("RIFF") || !riffText.endsWith("WAVE")) {
            throw new IOException("not a WAV file");
        }
        int rate = 0;
        int frameBytes = 0;
        while (true) {
            byte[] head = new byte[8];
            data.readFully(head);
            String id = new String(head, 0, 4, StandardCharsets.ISO_8859_1);
            int size = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
            if (id.equals("data")) {
                return (int) (size / frameBytes * 1000L / rate);
            }
            byte[] body = new byte[size + (size & 1)];
            data.readFully(body);
            if (id.equals("fmt ")) {
                ByteBuffer fmt = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                rate = fmt.getInt(4);
                frameBytes = fmt.getShort(12);
            }
        }
    }
}
