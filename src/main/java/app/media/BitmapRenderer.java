/*
 * Decodes the image file behind a content item, corrects its EXIF orientation, fits it inside the
 * bounds of a SurfaceView and draws it centered on that surface's canvas. setSource stores the
 * item and must be called before drawToSurface, because loadScaledBitmap reads source.content
 * without a null check. loadScaledBitmap reads the image bounds, subsamples the decode to the
 * surface size, applies the matrix from exifMatrix and resizes through computeScaledSize. Any
 * failure while loading yields null, which drawToSurface reports as false. Each drawn bitmap is
 * recycled after posting, so every draw decodes the file again.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.support.media.ExifInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.media2.MediaItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapRenderer
{
    private SurfaceView surface;
    /**
     * Item whose content is decoded; only MediaItem content yields an image, and any other content
     * makes loadScaledBitmap return null.
     */
    private PlaybackController.ContentItem source;

    public BitmapRenderer(SurfaceView displaySurface)
    {
        surface = displaySurface;
    }

    // Fits the image into the canvas while keeping its aspect ratio.
    private int[] computeScaledSize(int imageWidth, int imageHeight, int canvasWidth, int canvasHeight, int[] scaledSize)
    {
        // The array is filled in place and returned, and a null or shorter array comes back
        // untouched. Images never grow: when both sides already fit, the original size is kept.
        if (scaledSize != null && scaledSize.length >= 2)
        {
            // A portrait canvas checks width first, while a landscape or square one checks height
            // first. Example: a 2000x1500 image on a 1080x1920 canvas gets height 1500 * (1080 /
            // 2000) = 810, which fits, so the result is 1080x810.
            if (canvasHeight > canvasWidth)
            {
                if (imageWidth > canvasWidth)
                {
                    scaledSize[1] = (int)(imageHeight * ((float)canvasWidth / imageWidth));
                    if (scaledSize[1] > canvasHeight)
                    {
                        // Scaled to the view width the image is still too tall, so scale it
                        // down further to fit the view height while keeping its aspect ratio.
                        scaledSize[0] = (int)(canvasWidth * ((float)canvasHeight / scaledSize[1]));
                        scaledSize[1] = canvasHeight;
                    }
                    else
                    {
                        // Set the image width as the view width.
                        scaledSize[0] = canvasWidth;
                    }
                }
                else if (imageHeight > canvasHeight)
                {
                    // The image width is less than the view width, however, its height is greater than the
                    // height of the view. So, we need to scale the image to the height of the view:
                    scaledSize[0] = (int)(imageWidth * ((float)canvasHeight / imageHeight));
                    scaledSize[1] = canvasHeight;
                }
                else
                {
                    scaledSize[0] = imageWidth;
                    scaledSize[1] = imageHeight;
                }
            }
            else
            {
                if (imageHeight > canvasHeight)
                {
                    scaledSize[0] = (int)(imageWidth * ((float)canvasHeight / imageHeight));
                    if (scaledSize[0] > canvasWidth)
                    {
                        // Example: a 4000x1200 image on a 1920x1080 canvas first scales to 3600
                        // wide, which is too wide. Then the height becomes 1080 * (1920 / 3600) =
                        // 576, giving 1920x576.
                        scaledSize[1] = (int)(canvasHeight * ((float)canvasWidth / scaledSize[0]));
                        scaledSize[0] = canvasWidth;
                    }
                    else
                    {
                        scaledSize[1] = canvasHeight;
                    }
                }
                else if (imageWidth > canvasWidth)
                {
                    // The height already fits here, so scaling to the canvas width can only shrink
                    // it further and needs no second check.
                    scaledSize[1] = (int)(imageHeight * ((float)canvasWidth / imageWidth));
                    scaledSize[0] = canvasWidth;
                }
                else
                {
                    scaledSize[0] = imageWidth;
                    scaledSize[1] = imageHeight;
                }
            }
        }

        return scaledSize;
    }

    // Maps an EXIF orientation value to a transform; null when none is needed.
    private Matrix exifMatrix(int orientation)
    {
        // Rotations and flips are posted onto this matrix in order. Values outside the listed
        // cases return it unchanged as an identity matrix, so the caller still passes the bitmap
        // through createBitmap.
        Matrix matrix = new Matrix();
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_UNDEFINED:
            case ExifInterface.ORIENTATION_NORMAL:
                return null;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1.0f, 1.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1.0f, -1.0f);
                break;

            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(1.0f, -1.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;

            // Same pattern as TRANSPOSE with the rotation reversed: rotate -90, then flip vertically.
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(-90);
                matrix.postScale(1.0f, -1.0f);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;

            default:
                break;
        }

        return matrix;
    }

    private Bitmap loadScaledBitmap()
    {
        Uri inputUri = null;
        MediaItem mediaItem = null;

        // The file name becomes a file: URI and then a URL, so both reads below go through
        // URL.openStream.
        if (source.content instanceof MediaItem)
        {
            mediaItem = (MediaItem)source.content;
            String fileName = mediaItem.getFileName();
            inputUri = Uri.fromFile(new File(fileName));
        }

        if (inputUri == null) return null;

        InputStream inputStream = null;
        try
        {
            Matrix matrix = null;
            URL inputUrl = null;
            try
            {
                // A malformed URL is swallowed and leaves inputUrl null, which returns null just
                // below.
                inputUrl = new URL(inputUri.toString());
            }
            catch (Exception ex)
            {}

            if (inputUrl == null) return null;

            inputStream = inputUrl.openStream();

            ExifInterface exif = null;
            try
            {
                // ExifInterface reads from this first stream; an IOException just leaves exif
                // null, and no orientation correction is applied.
                exif = new ExifInterface(inputStream);
            }
            catch (IOException ex) {}

            if (exif != null)
            {
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                matrix = exifMatrix(orientation);
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only decode reads the size from the file path without allocating pixels.
            // The EXIF stream is then closed because the pixel decode needs a fresh stream from
            // the start.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputUri.getPath(), options);
            inputStream.close();

            int photoHeight = options.outHeight;
            int photoWidth = options.outWidth;

            if (surface == null) return null;

            int desiredWidth = surface.getWidth();
            int desiredHeight = surface.getHeight();

            int scaleFactor = 1;
            // The factor is the rounded ratio of the photo's shorter side to the matching surface
            // side. Example: a 4000x3000 photo on a 1920x1080 surface is wider than tall, so the
            // factor is round(3000 / 1080) = round(2.78) = 3. A ratio under 0.5, such as 4000x400
            // giving round(400 / 1080) = 0, is why the factor is clamped to 1.
            if ((photoHeight > desiredHeight) || (photoWidth > desiredWidth))
            {
                if (photoWidth > photoHeight)
                    scaleFactor = Math.round((float)photoHeight / desiredHeight);
                else
                    scaleFactor = Math.round((float)photoWidth / desiredWidth);

                if (scaleFactor < 1) scaleFactor = 1;
            }

            options.inSampleSize = scaleFactor;
            options.inJustDecodeBounds = false;

            inputStream = inputUrl.openStream();

            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (bitmap == null) return null;

            int[] scaledSize = new int[2];
            if (matrix != null)
            {
                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();

                // Fitting uses the rotated size, because a 90 or 270 degree turn swaps width and
                // height.
                scaledSize = computeScaledSize(tempBitmap.getWidth(), tempBitmap.getHeight(), desiredWidth, desiredHeight, scaledSize);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap, scaledSize[0], scaledSize[1], true);
                // createScaledBitmap can return its input when the size is unchanged, so the input
                // is recycled only when a different bitmap came back.
                if (!scaledBitmap.equals(tempBitmap)) tempBitmap.recycle();

                return scaledBitmap;
            }
            else
            {
                scaledSize = computeScaledSize(bitmap.getWidth(), bitmap.getHeight(), desiredWidth, desiredHeight, scaledSize);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledSize[0], scaledSize[1], true);
                if (!scaledBitmap.equals(bitmap)) bitmap.recycle();

                return scaledBitmap;
            }
        }
        catch (Exception ex)
        {}
        finally
        {
            // Closes the stream opened last, the second one on the success path; any exception
            // above is swallowed and ends in the null return below.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception ex)
                {}
            }
        }

        return null;
    }

    public void setSource(PlaybackController.ContentItem item)
    {
        source = item;
    }

    public boolean drawToSurface()
    {
        // Returns false when no bitmap loads or the holder is null. Once a bitmap is loaded it
        // returns true, even if no canvas could be locked.
        Bitmap bitmap = loadScaledBitmap();
        if (bitmap == null) return false;

        SurfaceHolder holder = surface.getHolder();
        if (holder == null) return false;

        Canvas canvas = holder.lockCanvas();
        if (canvas != null)
        {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);

            // Centering offsets. Example: a 1920x576 bitmap on a 1920x1080 surface gets xOff 0 and
            // yOff (1080 - 576) / 2 = 252.
            int xOff = (surface.getWidth() - bitmap.getWidth()) / 2;
            int yOff = (surface.getHeight() - bitmap.getHeight()) / 2;

            canvas.drawBitmap(bitmap, xOff, yOff, paint);

            holder.unlockCanvasAndPost(canvas);
        }

        // The bitmap is owned by this method and freed after posting, so it must not be reused.
        bitmap.recycle();

        return true;
    }
}
