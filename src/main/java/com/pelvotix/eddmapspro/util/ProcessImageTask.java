/*
 * Scales a camera or gallery photo on a background thread, writes it as a quality-80 JPEG at the
 * target uri's path and copies the source's EXIF tags onto it. doInBackground picks the branch by
 * source. Camera photos are first written from the result intent if the file is missing, then
 * scaled into a sibling ".tmp.jpg" that replaces the original. Gallery images are read from the
 * file path MediaStore reports, or else copied from the content stream into a temporary file.
 * processImage decodes with a power-of-two sample size and then resizes exactly, and the resulting
 * bitmap, or null, is posted on the default EventBus when the task finishes.
 */
package com.pelvotix.eddmapspro.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;
import org.greenrobot.eventbus.EventBus;

public class ProcessImageTask extends AsyncTask<Void, Void, Bitmap> {

    private static final String TAG = "ProcessImageTask";
    /**
     * Upper bound in pixels for each side of the resized image; it also divides the bounds-only
     * decode size to choose the sample size.
     */
    private static final int MAX_IMAGE_SIZE = 1280;

    public static final int SOURCE_CAMERA = 1;
    public static final int SOURCE_GALLERY = 2;

    /**
     * Its path is where the scaled JPEG ends up for both sources, and for the camera it is also
     * where the photo is expected to be.
     */
    private Uri uri;
    private Context context;
    /**
     * Result intent from the camera or picker; its data uri and extras supply the image when the
     * camera file is missing or the image comes from the gallery.
     */
    private Intent data;
    /**
     * Compared against SOURCE_CAMERA and SOURCE_GALLERY; any other value skips both branches, so a
     * null bitmap is posted.
     */
    private int source;

    public ProcessImageTask(Context context, Uri uri, Intent data, int source) {
        this.context = context;
        this.uri = uri;
        this.data = data;
        this.source = source;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap image = null;
        if (source == SOURCE_CAMERA) {
            Log.v(TAG, "processing image from camera...");
            // Runs before the File objects are used, so a camera app that returned the image in
            // the intent instead of writing the file still leaves a file to scale.
            handleMissingPhotoFile();

            File originalFile = new File(uri.getPath());
            // Written beside the original so the EXIF copy can read both files before the swap
            // below.
            File scaledFile = new File(uri.getPath() + ".tmp.jpg");

            image = processImage(originalFile, scaledFile);
            // The JPEG written by Bitmap.compress carries none of the source's EXIF tags, so this
            // must run after processImage and before the original is deleted.
            copyExifData(originalFile, scaledFile, null);
            // The original is replaced by the scaled file, so callers find the smaller image at
            // the same uri. Without a written scaled file the original stays.
            if (scaledFile.length() > 0) {
                originalFile.delete();
                scaledFile.renameTo(originalFile);
            }
        } else if (source == SOURCE_GALLERY) {
            Log.v(TAG, "processing image from gallery...");
            // data must be non-null on this path, since getData is called on it directly.
            Uri imageUri = data.getData();

            // Asks MediaStore for the DATA column; if the cursor is null or has no row, the uri's
            // own path is kept.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(imageUri, filePathColumn, null, null, null);

            String path = imageUri.getPath();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            // A non-empty path without "mediakey" is decoded straight from disk; otherwise the
            // image is read through the content stream.
            if (!TextUtils.isEmpty(path) && !path.contains("mediakey")) {
                File originalFile = new File(path);
                // Output goes straight to uri's path, and the gallery file itself is only read.
                File scaledFile = new File(uri.getPath());

                image = processImage(originalFile, scaledFile);
                copyExifData(originalFile, scaledFile, null);
            } else {
                try {
                    byte[] bytes;
                    // The whole image is loaded into memory and then written to a temporary file,
                    // because processImage and copyExifData both need a File.
                    try (InputStream is = context.getContentResolver().openInputStream(imageUri)) {
                        bytes = IOUtils.toByteArray(is);
                    }

                    File originalFile = new File(uri.getPath() + ".tmp.jpg");
                    try (OutputStream os = new FileOutputStream(originalFile)) {
                        os.write(bytes);
                    }
                    File scaledFile = new File(uri.getPath());

                    image = processImage(originalFile, scaledFile);
                    copyExifData(originalFile, scaledFile, null);
                    // Any exception in this block is only printed, and image keeps whatever was
                    // assigned before it.
                    originalFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return image;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Runs on the main thread; subscribers get the scaled bitmap, or null when nothing could
        // be decoded or the source matched neither constant.
        EventBus.getDefault().post(new ProcessImageTaskDoneEvent(bitmap));
    }

    /**
     * Worked example: a 4000x3000 photo gives scale max(3, 2) = 3 and sample size 2, so the decode
     * is 2000x1500. The resize factor is then min(0.64, 0.853) = 0.64, and the saved and returned
     * image is 1280x960.
     */
    private Bitmap processImage(File originalFile, File scaledFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels; for a file
        // that cannot be decoded they are set to -1.
        BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

        int scale = Math.max(options.outWidth / MAX_IMAGE_SIZE,
                             options.outHeight / MAX_IMAGE_SIZE);
        // Integer division gives 0 when both sides are under 1280, or when the bounds are -1, and
        // a sample size must be at least 1.
        scale = scale == 0 ? 1 : scale;
        Log.d(TAG, "Image scaling factor = " + scale);

        options.inJustDecodeBounds = false;
        // Rounded down to a power of two, e.g. 3 becomes 2, so the decoded image stays at or above
        // the limit and the exact resize below brings it down.
        options.inSampleSize = getSampleSize(scale);
        options.inPurgeable = true;
        options.inInputShareable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);

        if (bitmap == null) {
            // Fallback decodes the intent's content uri at full size, and the result still goes
            // through the resize below.
            bitmap = scopedBitmap();
        }

        if (bitmap == null) {
            Log.e(TAG, "File '" + originalFile + "' cannot be decoded into a Bitmap!");
        } else {
            // Downscale the bitmap to the maximum size we want to allow.
            // Images already within that size are re-read at the same sample size.
            Bitmap scaledBitmap = bitmap;
            if (bitmap.getWidth() > MAX_IMAGE_SIZE || bitmap.getHeight() > MAX_IMAGE_SIZE) {
                float factor = Math.min((float) MAX_IMAGE_SIZE / bitmap.getWidth(),
                                        (float) MAX_IMAGE_SIZE / bitmap.getHeight());
                // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 1499.6 becomes 1500
                // rather than 1499.
                int scaledWidth = (int) ((bitmap.getWidth() * factor) + 0.5f);
                int scaledHeight = (int) ((bitmap.getHeight() * factor) + 0.5f);

                Log.d(TAG, "Scaling bitmap: width=" + scaledWidth + ", height=" + scaledHeight);
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } else {
                scaledBitmap = BitmapFactory.decodeFile(originalFile.getAbsolutePath(), options);
            }

            if (scaledBitmap == null) {
                // A bitmap from this fallback is used as decoded, without the resize above.
                scaledBitmap = scopedBitmap();
            }

            // recycle original bitmap
            bitmap.recycle();
            bitmap = scaledBitmap;
            Log.d(TAG, "scaled image size = " + bitmap.getWidth() + "x" + bitmap.getHeight());

            try {
                // scaledFile is overwritten here. A failed write is only logged and the bitmap is
                // still returned, so the camera branch's length check decides whether the original
                // gets replaced.
                OutputStream output = new FileOutputStream(scaledFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
                output.close();
            } catch (IOException exception) {
                Log.e(TAG, "IO Exception:", exception);
            }
        }

        return bitmap;
    }

    /**
     * Decodes the intent's content uri at full resolution through a file descriptor; any
     * exception, including a null data intent, yields null.
     */
    private Bitmap scopedBitmap() {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(data.getData(), "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (Exception e) {
            // decoding failed; null is returned
        }
        return bitmap;
    }

    /**
     * Creates uri's file from the result intent when it does not exist, either by copying the
     * stream behind the intent's data uri or by compressing the Bitmap in the "data" extra at
     * quality 100. With neither source an empty file remains. An existing file is left untouched.
     */
    private void handleMissingPhotoFile() {
        String path = uri.getPath();
        File file = new File(path);

        // Save photo data
        if (!file.exists()) {
            try {
                Log.d(TAG, "saving Bitmap to photoUri");
                OutputStream output = new FileOutputStream(file);

                if (data != null && data.getData() != null) {
                    try (InputStream inputStream = context.getContentResolver().openInputStream(data.getData())) {
                        if (inputStream != null) {
                            IOUtils.copy(inputStream, output);
                        }
                    }
                } else if (data != null && data.getExtras() != null) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    if (bitmap != null) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    }
                }

                output.close();
            } catch (IOException exception) {
                Log.e(TAG, "IO Exception:", exception);
            } catch (OutOfMemoryError error) {
                Log.e(TAG, "Out of memory!", error);
                Toast.makeText(context, "Out of memory", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Source fields replace any field with the same tag in the matching directory of file2, while
     * tags in tagsToOverwrite are only removed from file2. Returns false on a byte-order mismatch
     * or a read or write error, and file2 is not replaced in those cases.
     */
    public static boolean copyExifData(File file1, File file2, List<TagInfo> tagsToOverwrite) {
        OutputStream outputStream = null;
        File tempFile = null;
        // updateExifMetadataLossless reads file2 while writing, so the output goes to a sibling
        // ".tmp" file that takes file2's place afterwards.
        String outputPath = file2.getAbsolutePath() + ".tmp";
        try
        {
            tempFile = new File(outputPath);
            // 73 is 'I', the Intel (little-endian) byte order
            TiffOutputSet sourceSet = getSanselanOutputSet(file1, 73);
            // The source byte order is the default, so a file2 without EXIF gets a matching empty
            // set; a mismatch can only come from file2's own EXIF header.
            TiffOutputSet destinationSet = getSanselanOutputSet(file2, sourceSet.byteOrder);

            if (sourceSet.byteOrder != destinationSet.byteOrder) {
                return false;
            }

            // Makes sure the destination set has an EXIF directory even when the source has none.
            destinationSet.getOrCreateExifDirectory();
            List sourceDirectories = sourceSet.getDirectories();
            for (int i = 0; i < sourceDirectories.size(); i++)
            {
                TiffOutputDirectory sourceDirectory = (TiffOutputDirectory) sourceDirectories.get(i);
                TiffOutputDirectory destinationDirectory = getOrCreateExifDirectory(destinationSet, sourceDirectory);

                if (destinationDirectory != null) {
                    List fields = sourceDirectory.getFields();
                    for (int j = 0; j < fields.size(); j++)
                    {
                        TiffOutputField field = (TiffOutputField) fields.get(j);
                        if ((tagsToOverwrite != null) && (tagsToOverwrite.contains(field.tagInfo)))
                        {
                            destinationDirectory.removeField(field.tagInfo);
                        } else {
                            // Remove-then-add puts the source value in place of any destination
                            // field with the same tag.
                            destinationDirectory.removeField(field.tagInfo);
                            destinationDirectory.add(field);
                        }
                    }
                }
            }
            outputStream = new BufferedOutputStream(new FileOutputStream(tempFile));
            new ExifRewriter().updateExifMetadataLossless(file2, outputStream, destinationSet);
            outputStream.close();
            // The temp file is renamed only after the old file2 is deleted; otherwise the finally
            // block removes the temp, file2 keeps its old tags, and true is still returned.
            if (file2.delete()) {
                tempFile.renameTo(file2);
            }
            return true;
        }
        catch (ImageReadException | ImageWriteException | IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }

            // Removes the temp file after an exception or when the delete or rename did not
            // happen; after a successful rename it no longer exists.
            if ((tempFile != null) && (tempFile.exists())) {
                tempFile.delete();
            }
        }
    }

    /**
     * Returns a writable copy of the JPEG's EXIF. Without one it returns an empty set that uses
     * the EXIF header's byte order when a header exists, and defaultByteOrder otherwise.
     */
    private static TiffOutputSet getSanselanOutputSet(File jpegFile, int defaultByteOrder)
            throws IOException, ImageReadException, ImageWriteException {
        TiffImageMetadata exif = null;
        JpegImageMetadata jpegMetadata = (JpegImageMetadata) Sanselan.getMetadata(jpegFile);
        TiffOutputSet outputSet = null;
        if (jpegMetadata != null) {
            exif = jpegMetadata.getExif();
            if (exif != null) {
                outputSet = exif.getOutputSet();
            }
        }
        if (outputSet == null) {
            if (exif != null) {
                outputSet = new TiffOutputSet(exif.contents.header.byteOrder);
            } else {
                outputSet = new TiffOutputSet(defaultByteOrder);
            }
        }
        return outputSet;
    }

    /**
     * Returns the destination directory of the same type, adding an empty one if it is absent;
     * returns null when adding fails, which makes the caller skip that source directory.
     */
    private static TiffOutputDirectory getOrCreateExifDirectory(TiffOutputSet outputSet, TiffOutputDirectory sourceDirectory) {
        TiffOutputDirectory directory = outputSet.findDirectory(sourceDirectory.type);
        if (directory != null) {
            return directory;
        }
        directory = new TiffOutputDirectory(sourceDirectory.type);
        try {
            outputSet.addDirectory(directory);
        } catch (ImageWriteException e) {
            directory = null;
        }
        return directory;
    }

    /**
     * Keeps only the highest set bit: the shifts copy it into every lower bit, and i & ~(i >> 1)
     * clears all but the top one. Example: 5 (101) becomes 7 (111), then 7 & ~3 = 4; 1 stays 1 and
     * 0 gives 0.
     */
    private static int getSampleSize(int i) {
        i |= i >> 1;
        i |= i >> 2;
        i |= i >> 4;
        i |= i >> 8;
        i |= i >> 16;
        return i & ~(i >> 1);
    }

    /**
     * Posted once per task by onPostExecute; bitmap may be null.
     */
    public static class ProcessImageTaskDoneEvent {
        public final Bitmap bitmap;

        public ProcessImageTaskDoneEvent(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

}
