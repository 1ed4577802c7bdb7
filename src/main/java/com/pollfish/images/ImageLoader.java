/*
 * Loads the library's bundled images as Android bitmaps, each public loader naming one classpath
 * image path and one resource id and delegating to loadBitmap. loadBitmap looks for the image
 * through the class loader of PollFish first and decodes that stream; only when no such entry
 * exists does it decode the Android resource with the given id. Several loaders pass the decoded
 * bitmap to DeviceUtils.bitmapHash and return null instead when the result differs from a fixed
 * expected value, logging a warning. Callers therefore get null when an image cannot be decoded or
 * fails its check, and toDrawable wraps a result as a Drawable.
 */
package com.pollfish.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.pollfish.ResourceIds;
import com.pollfish.main.PollFish;
import com.pollfish.overlay.DeviceUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * A class with static methods to load the visual assets
 */
@SuppressWarnings({"javadoc", "UnusedDeclaration"})
public final class ImageLoader {

    // Decodes one image and returns null when it cannot, so a file found on the classpath at path
    // takes the place of the packaged resource. The scaled flag goes to
    // BitmapFactory.Options.inScaled, which lets the decoder scale to the screen density when
    // density information is present; with false the image keeps its stored pixel size.
    @SuppressWarnings("deprecation")
    private static Bitmap loadBitmap(final Context ctx, final String path, final int resId, final boolean scaled) {
        final InputStream inputStream;

        final URL localImageSource = PollFish.class.getClassLoader().getResource(path);

        Bitmap output = null;

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inScaled = scaled;

        // getResource returns null only when no entry named path is on the class path, and that is
        // the one case that falls back to ctx's resources.
        if (localImageSource == null) {

            output = BitmapFactory.decodeResource(ctx.getResources(), resId, options);

        } else {

            // An exception from opening or decoding the stream is printed and leaves output null;
            // the resource id is not tried in that case.
            try {

                inputStream = localImageSource.openStream();
                // decodeStream returns null, rather than throwing, when the bytes are not a
                // decodable image.
                output = BitmapFactory.decodeStream(inputStream, null, options);
                inputStream.close();

            } catch (final Exception e) {
                e.printStackTrace();
                new RuntimeException("BITMAP NOT DECODED");
            }

        }

        return output;
    }


    // Passing ctx's resources lets the BitmapDrawable take the display density from them, so its
    // intrinsic size follows the screen rather than the bitmap's own density.
    @SuppressWarnings("deprecation")
    public static Drawable toDrawable(final Context ctx, final Bitmap bitmap) {
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }


    // Loaders without a hash check, like this one, pass scaled = true and return loadBitmap's
    // result directly, which may be null.
    public static Bitmap loadLeftArrow(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_arrow_left.png", ResourceIds.arrowLeft, true);
    }

    public static Bitmap loadRightArrow(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_arrow_right.png", ResourceIds.arrowRight, true);
    }

    public static Bitmap loadCloseButton(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_close_btn.png", ResourceIds.closeBtn, true);
    }

    public static Bitmap loadCloseButtonPressed(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_close_btn_pressed.png", ResourceIds.closeBtnPressed, true);
    }

    // Decoded with scaled = false, as in every hash-checked loader, so the bitmap given to
    // bitmapHash keeps its stored size whatever the screen density. A null decode skips the check
    // and is returned as is.
    public static Bitmap loadHeadLogo(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_head_logo.png", ResourceIds.headLogo, false);

        if(bm != null){
            final int hashBtmp = DeviceUtils.bitmapHash(bm, "head_logo");

            final String debugMessage = "head_logo hashBtmp: " + hashBtmp;

            final int expectedHash = 473414960;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                // A changed image therefore looks to callers the same as one that failed to
                // decode.
                return null;
            }
        }

        return bm;
    }

    // Same check as loadHeadLogo, with its own label for bitmapHash and its own expected value.
    public static Bitmap loadIndicatorLeft(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_indic_left.png", ResourceIds.indicLeft, false);

        if(bm != null){
            final int hashBtmp = DeviceUtils.bitmapHash(bm, "indic_left");

            final String debugMessage = "indic_left hashBtmp: " + hashBtmp;

            final int expectedHash = -1260632512;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }
        }

        return bm;
    }

    // Pressed variant, checked against a separate expected value.
    public static Bitmap loadIndicatorLeftPressed(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_indic_left_pres.png", ResourceIds.indicLeftPres, false);

        if(bm != null){
            final int hashBtmp = DeviceUtils.bitmapHash(bm, "indic_left_pres");

            final String debugMessage = "indic_left_pres hashBtmp: " + hashBtmp;

            final int expectedHash = -628818737;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }
        }

        return bm;
    }

    // Same check, right-hand indicator.
    public static Bitmap loadIndicatorRight(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_indic_right.png", ResourceIds.indicRight, false);

        if(bm != null){
            final int hashBtmp = DeviceUtils.bitmapHash(bm, "indic_right");

            final String debugMessage = "indic_right hashBtmp: " + hashBtmp;

            final int expectedHash = -419241213;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }
        }

        return bm;
    }

    // Same check for the pressed right-hand indicator.
    public static Bitmap loadIndicatorRightPressed(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_indic_right_pres.png", ResourceIds.indicRightPres, false);

        if(bm != null){

            final int hashBtmp = DeviceUtils.bitmapHash(bm, "indic_right_pres");

            final String debugMessage = "indic_right_pres hashBtmp: " + hashBtmp;

            final int expectedHash = -1864310292;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }

        }

        return bm;
    }

    // Unchecked and density-scaled, like the arrows.
    public static Bitmap loadInfo(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_info.png", ResourceIds.info, true);
    }

    // Same hash check; each present-indicator image, pressed or not, has its own expected value.
    public static Bitmap loadPresentIndicatorLeft(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_present_indicator_left.png", ResourceIds.presentIndicatorLeft, false);

        if(bm != null){
            final int hashBtmp = DeviceUtils.bitmapHash(bm, "present_indicator_left");

            final String debugMessage = "present_indicator_left hashBtmp: " + hashBtmp;

            final int expectedHash = 1444706990;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }
        }

        return bm;
    }

    public static Bitmap loadPresentIndicatorLeftPressed(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_present_indicator_left_pres.png", ResourceIds.presentIndicatorLeftPres, false);

        if(bm != null){
            final int hashBtmp = DeviceUtils.bitmapHash(bm, "present_indicator_left_pres");

            final String debugMessage = "present_indicator_left_pres hashBtmp: " + hashBtmp;

            final int expectedHash = 2029673761;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }

        }

        return bm;
    }

    public static Bitmap loadPresentIndicatorRight(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_present_indicator_right.png", ResourceIds.presentIndicatorRight, false);

        if(bm != null){

            final int hashBtmp = DeviceUtils.bitmapHash(bm, "present_indicator_right");

            final String debugMessage = "present_indicator_right hashBtmp: " + hashBtmp;

            final int expectedHash = 1841904725;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }

        }

        return bm;
    }

    public static Bitmap loadPresentIndicatorRightPressed(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_present_indicator_right_pres.png", ResourceIds.presentIndicatorRightPres, false);

        if(bm != null){

            final int hashBtmp = DeviceUtils.bitmapHash(bm, "present_indicator_right_pres");

            final String debugMessage = "present_indicator_right_pres hashBtmp: " + hashBtmp;

            final int expectedHash = -1055421478;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }


        }

        return bm;
    }

    // Hash-checked with scaled = false, unlike loadThankArrow, which is scaled and unchecked.
    public static Bitmap loadThankImage(final Context ctx) {
        final Bitmap bm = loadBitmap(ctx, "images/pollfish_thank1.png", ResourceIds.thank1, false);

        if(bm != null){

            final int hashBtmp = DeviceUtils.bitmapHash(bm, "thank1");

            final String debugMessage = "thank1 hashBtmp: " + hashBtmp;

            final int expectedHash = 1672804148;
            if(hashBtmp != expectedHash){
                Log.w("Pollfish", "You should not change the images of the library");

                return null;
            }


        }

        return bm;
    }

    // Unchecked; the result may be null.
    public static Bitmap loadTick(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_tick.png", ResourceIds.tick, true);
    }

    public static Bitmap loadBullet(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_bullet.png", ResourceIds.bullet, true);
    }

    public static Bitmap loadShowArrow(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_show_arrow.png", ResourceIds.showArrow, true);
    }

    // Unchecked and density-scaled.
    public static Bitmap loadThankArrow(final Context ctx) {
        return loadBitmap(ctx, "images/pollfish_arrow_thank.png", ResourceIds.arrowThank, true);
    }

}
