/*
 * Writes, reads, resizes and deletes JPEG images under the public DCIM directory, which
 * getExternalStorage supplies as the base for relative names. The save overloads turn byte arrays
 * or Bitmaps into JPEG files; the byte-array path decodes the bytes first and then re-encodes
 * them. Most entry points append ".jpg" to a bare name before resolving it. Failures in saving and
 * in thumbnail loading are logged through ANLog rather than thrown, so callers get back a File, or
 * a null Bitmap, even when the write or decode failed.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class BitmapHelper {
    public static final String EXT = ".jpg";
    private static final String TAG = "BitmapHelper";

    private BitmapHelper(){}

    /**
     * Compresses to JPEG at quality 80 in memory; the result can be passed to the byte-array save
     * overloads, which decode it again.
     */
    public static byte[] bitmapToByteArray(Bitmap image) {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, bao);
        return bao.toByteArray();
    }


    /**
     * Computes free external storage in whole megabytes, truncated, and returns true only above
     * 10, so exactly 10 MB counts as too little.
     */
    public static boolean storageHasFreeSpace() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long bytesAvailable;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            // Before API 18 only the int getters exist; casting both to long before multiplying
            // keeps the product from overflowing int. Example: 4096-byte blocks times 5000 free
            // blocks is 20,480,000 bytes, which becomes 19 MB below.
            bytesAvailable = (long)stat.getBlockSize() *(long)stat.getFreeBlocks();
        }else{
            bytesAvailable = stat.getBlockSizeLong() * stat.getFreeBlocksLong();
        }
        long megAvailable = Math.abs((((bytesAvailable / 1024) / 1024)));

        return megAvailable > 10;
    }

    /**
     * Saves under a random temp name at JPEG quality 70; the overload that takes a name uses 100.
     */
    public static File save(byte[] bitmap) throws IOException {
        return save(bitmap, getFilenameTemp(), 70);
    }

    /**
     * The random UUID keeps temp names distinct across calls, and the name already ends in the
     * .jpg extension.
     */
    private static String getFilenameTemp(){
        return "tmp_" + UUID.randomUUID().toString() + EXT;
    }

    public static File getFullFilenameTemp(){
        return new File(getExternalStorage(),getFilenameTemp());
    }

    public static File getFullPath(String filename){
        return new File(getExternalStorage(),filename);
    }

    public static File save(byte[] bitmap, String filename) throws IOException {
      return save(bitmap, filename, 100);
    }

    private static File save(byte[] bitmap, String filename, int quality) {
        if (bitmap == null) {
            return null;
        }

        File dest;
        FileOutputStream fos = null;

        File path = getExternalStorage();

        // Example: "photo" has no dot and no ".jpg", so it becomes "photo.jpg"; "photo.png" and
        // "scan.jpg" are kept as given.
        String[] ext = filename.split("\\.");
        if (!filename.contains(EXT) && ext.length == 1) {
            filename += EXT;
        }
        dest = new File(path, filename);

        try {
            fos = new FileOutputStream(dest);
            // The bytes are decoded to a Bitmap and re-encoded at the given quality. If they
            // cannot be decoded, decodeStream yields null, the resulting NullPointerException is
            // caught and logged, and dest is still returned.
            BitmapFactory.decodeStream(new ByteArrayInputStream(bitmap)).compress(Bitmap.CompressFormat.JPEG, quality, fos);
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR,TAG,e.getMessage(),e);
        }finally {
            if (fos!=null)try {
                fos.close();
            } catch (IOException e) {
                ANLog.createLog(ANLog.LogType.ERROR,TAG,e.getMessage(),e);
            }
        }

        // Returned even when the write failed, so a non-null File does not prove the image was
        // stored.
        return dest;
    }

    /**
     * Writes the raw bytes of an Image's first plane to a file without re-encoding, so the work
     * can run off the caller's thread; Image exists from API 19, hence the KitKat target.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    static class ImageSaverRunnable implements Runnable {
        private final File mFile;
        private final Image mImage;

        public ImageSaverRunnable(Image image, File file) {
            mImage = image;
            mFile = file;
        }

        @Override
        public void run() {
            // Only plane 0 is read, and remaining() sizes the copy to the bytes left in its
            // buffer.
            ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(mFile);
                output.write(bytes);
            } catch (IOException e) {
                ANLog.createLog(ANLog.LogType.ERROR, TAG, e.getMessage(), e);
            } finally {
                // Closing the Image in finally releases it even when opening or writing the file
                // throws.
                mImage.close();
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        ANLog.createLog(ANLog.LogType.ERROR, TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    public static File save(Bitmap bitmap) throws IOException {
        return save(bitmap, getFilenameTemp());
    }

    public static File save(Bitmap bitmap, String filename) {
        if (bitmap == null) {
            return null;
        }


        File path = getExternalStorage();

        String[] ext = filename.split("\\.");
        if (!filename.contains(EXT) && ext.length == 1) {
            filename += EXT;
        }

        File dest = new File(path, filename);

        // An existing file with this name is deleted first, so the new JPEG replaces it.
        if(dest.exists()){
            dest.delete();
        }

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(dest);
            // Bitmaps are always written at quality 100, the same as save(byte[], String).
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR,TAG,e.getMessage(),e);
        }finally {
            if(fos!=null)try {
                fos.close();
            } catch (IOException e) {
                ANLog.createLog(ANLog.LogType.ERROR,TAG,e.getMessage(),e);
            }
        }

        return dest;
    }

    /**
     * Resolves the name under DCIM with the same ".jpg" rule as save and decodes it at full size.
     * A missing file throws FileNotFoundException, and data that cannot be decoded yields null.
     */
    public static Bitmap openImageBitmap(String filename) throws FileNotFoundException {
        if(filename==null)return null;

        File path = getExternalStorage();


        String[] ext = filename.split("\\.");
        if (!filename.contains(EXT) && ext.length == 1) {
            filename += EXT;
        }

        File src = new File(path.getAbsolutePath()+File.separator,filename);

        return BitmapFactory.decodeStream(new FileInputStream(src));
    }
    
    /**
     * Only the Uri's path is used, so it must name a file; an absolute path is then read directly.
     */
    public static Bitmap openImageBitmapThumbFromUri(Uri file)
    {
        if(file==null)return null;
        return openImageBitmapThumb(file.getPath());
    }

    public static Bitmap openImageBitmapThumb(String filename)
    {
        if(filename==null)return null;
        Bitmap b = null;
        try {

            File path = getExternalStorage();

            String[] ext = filename.split("\\.");

            if (!filename.contains(EXT) && ext.length == 1) {
                filename += EXT;
            }




            // A full path, as a file URI gives, is read as it is.
            File src = new File(filename).isAbsolute() ? new File(filename) : new File(path.getAbsolutePath()+File.separator,filename);

            // First pass reads only the image bounds to pick a sample size
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(new FileInputStream(src),null, o2);

            int scale = 1;

            // Example: for 4000×3000, scale goes 1, 2, 4 and stops because 3000/4/2 is 375, below
            // 500, so the image decodes at 1000×750. Doubling happens only while both halved sides
            // stay at least 500.
            while(o2.outWidth / scale / 2 >= 500 && o2.outHeight / scale / 2 >= 500)
                scale *= 2;

            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = scale;
            b = BitmapFactory.decodeStream(new FileInputStream(src),null,o);
        } catch (Exception e) {
            // Any failure, including a missing file, is logged and leaves b null.
            ANLog.createLog(ANLog.LogType.ERROR,TAG,e.getMessage(),e);
        }
        return b;
    }


    /**
     * Every relative name in this class is resolved against this directory.
     */
    public static File getExternalStorage(){
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    public static boolean deleteFile(String fileName) {
        if(fileName==null)return false;
        try {
            File path = getExternalStorage();

            String filename = fileName;

            // Unlike the other methods, there is no dot check here, so "scan.png" is looked up as
            // "scan.png.jpg".
            if (!filename.contains(EXT)) {
                filename += EXT;
            }

            File photo = new File(path.getAbsolutePath()+File.separator,filename);

            // Returns true only when the file existed and was deleted; a missing file gives false.
            if (photo.exists()) {
                return photo.delete();
            }
        }catch (Exception e) {
            ANLog.createLog(ANLog.LogType.ERROR,TAG,"deleteFile",e);
        }
        return false;
    }

    /**
     * Scales so the longer side becomes maxSize, keeping the aspect ratio. Example: 1200×800 with
     * maxSize 600 has ratio 1.5, giving 600×400. A square image takes the else branch and becomes
     * maxSize on both sides.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Scales to exactly the given size with filtering; the aspect ratio is not preserved.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeigth) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeigth, true);
    }
}
