// Stand-in for the host framework's LuaImage (com.hp.eos): an image handed to Lua, backed by a file
// and/or a bitmap. An image made from a bitmap is also written to a PNG file in the temp folder at
// once, so it can still be read after recycle().
package com.hp.eos.android.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hp.eos.android.context.RuntimeContext;
import com.hp.eos.android.sandbox.GlobalSandbox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LuaImage {
    private Bitmap image;
    private File file;

    public static LuaImage create(Bitmap bitmap) {
        LuaImage img = new LuaImage();
        img.image = bitmap;
        img.file = writeTemp(bitmap);
        return img;
    }

    public static LuaImage create(String path) {
        LuaImage img = new LuaImage();
        img.file = new File(path);
        return img;
    }

    public static LuaImage initByPath(String path) {
        return path == null ? null : create(path);
    }

    public Bitmap getImage() {
        if ((image == null || image.isRecycled()) && file != null) {
            image = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return image;
    }

    public File getImageFile() {
        return file;
    }

    public String getPath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public String getFileName() {
        return file == null ? null : file.getName();
    }

    /** A copy at most 160 pixels on its longer side. */
    public LuaImage getThumbnail() {
        Bitmap b = getImage();
        if (b == null) {
            return null;
        }
        float f = Math.min(1f, 160f / Math.max(b.getWidth(), b.getHeight()));
        Bitmap thumbnail = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * f)),
                Math.max(1, Math.round(b.getHeight() * f)), true);
        return create(thumbnail == b ? b.copy(b.getConfig(), false) : thumbnail);
    }

    public void recycle() {
        if (image != null && !image.isRecycled()) {
            image.recycle();
        }
        image = null;
    }

    private static File writeTemp(Bitmap bitmap) {
        File dir = GlobalSandbox.sandbox() != null ? GlobalSandbox.sandbox().getTempRoot()
                : RuntimeContext.getContext() != null ? RuntimeContext.getContext().getCacheDir() : null;
        if (bitmap == null || dir == null) {
            return null;
        }
        try {
            dir.mkdirs();
            File f = File.createTempFile("luaimage", ".png", dir);
            try (FileOutputStream out = new FileOutputStream(f)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return f;
        } catch (IOException e) {
            return null;
        }
    }
}
