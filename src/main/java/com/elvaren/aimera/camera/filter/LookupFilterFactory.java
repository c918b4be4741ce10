package com.elvaren.aimera.camera.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.joeware.android.jni.ImageNativeLibrary;
import com.elvaren.aimera.camera.R;
import com.elvaren.aimera.camera.filter.blend.LookupTableFilter;
import com.elvaren.aimera.camera.filter.blend.MaxBlendFilter;
import com.elvaren.aimera.camera.filter.blend.NormalBlendFilter;
import com.elvaren.aimera.camera.filter.blend.OverlayBlendFilter;
import com.elvaren.aimera.camera.filter.blend.ScreenBlendFilter;
import com.elvaren.aimera.camera.filter.blend.TextureOverlayFilter;
import com.elvaren.aimera.camera.filter.blend.VignetteOverlayFilter;
import com.elvaren.aimera.camera.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Process-wide holder for the filter most recently built from a type and index pair. Each call
 * replaces the bitmaps and lookup filter that the previous call made.
 */
public class LookupFilterFactory {

    /**
     * Created lazily on first use. The check-then-assign is not synchronized.
     */
    private static LookupFilterFactory instance;

    /**
     * Colour table bitmap of the latest filter. It is recycled at the start of the next
     * createFilter call.
     */
    private Bitmap lookupBitmap;
    /**
     * Second bitmap used by some type 45 filters. It is recycled at the start of the next
     * createFilter call.
     */
    private Bitmap overlayBitmap;
    /**
     * Lookup stage of the latest filter, exposed through getLookupFilter. Entries that do not
     * build a lookup stage leave the earlier value in place.
     */
    private LookupTableFilter lookupFilter;
    /**
     * Set only by type 45, index 226. It is exposed through getFadeFilter.
     */
    private FadeFilter fadeFilter;
    /**
     * Taken from the first Context passed in and reused for every later load.
     */
    private Resources resources;

    public static LookupFilterFactory getInstance() {
        if (instance == null) {
            instance = new LookupFilterFactory();
        }

        return instance;
    }

    /**
     * Filled once from the native table in loadLookupBitmap, then shared by every later load. Both
     * offsets and skipLengths must stay the same length and paired by position.
     */
    private ArrayList<Integer> offsets = new ArrayList<Integer>();
    private ArrayList<Integer> skipLengths = new ArrayList<Integer>();

    /**
     * Builds the filter for one type and index pair. Types 44 to 47 are known, and index 200
     * always gives a PassThroughFilter. Any other type, or an index with no case, returns null.
     * The result may hold the bitmaps kept in this object's fields, so only the filter from the
     * latest call should stay in use.
     */
    public PassThroughFilter createFilter(Context context, int type, int index) {
        PassThroughFilter filter = null;

        // The previous call's bitmaps are recycled before new ones load. Any filter returned
        // earlier must no longer draw from them.
        if (lookupBitmap != null) {
            lookupBitmap.recycle();
            lookupBitmap = null;
        }

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        // Only the first Context's resources are kept. Later Context arguments are ignored once
        // this field is set.
        if (resources == null) {
            resources = context.getResources();
        }

        if (type == 44) {
            // Only this branch catches load or construction failures. A failure here returns null,
            // or PassThroughFilter for index 200, rather than throwing. The other types let
            // exceptions reach the caller.
            try {
                switch (index) {
                    case 200:
                        filter = new PassThroughFilter();
                        break;
                    case 201:
                        // A null bitmap from loadLookupBitmap is passed straight to the filter.
                        // Nothing here checks it.
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_champagne);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        // The tone curve wraps the lookup stage, so the colour table is applied
                        // inside the curve filter. The four values go to ToneParams as given.
                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0.15f, 0.15f, 0.15f }, 0.3f, 0.85f), this.lookupFilter);
                        break;
                    case 202:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_midnight);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.3f, 0.85f), this.lookupFilter);
                        break;
                    case 203:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_iceblue);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 204:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_surgargold);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0.1f, 0.1f, 0.1f }, 0.4f, 0.95f), this.lookupFilter);
                        break;
                    case 205:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_monogram);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 206:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_kakao);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0.1f, 0.1f, 0.1f }, 0.3f, 0.89f), this.lookupFilter);
                        break;
                    case 207:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_dramatic);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 208:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_moonrise);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.4f, 0.7892f), this.lookupFilter);
                        break;
                    case 209:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_darknight);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.2f, 0.8535f), this.lookupFilter);
                        break;
                    case 210:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_bluemoon);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.2f, 0.9142f), this.lookupFilter);
                        break;
                    case 211:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_caramel);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 212:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_spotlight);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.2892857f, 0.8507143f), this.lookupFilter);
                        break;
                    case 213:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_vampire);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 214:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_smorkey);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.2f, 0.9035714f), this.lookupFilter);
                        break;
                    case 215:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_blooming);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.1f, 1f), this.lookupFilter);
                        break;
                    case 216:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_lovemode);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 217:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_happy);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.4f, 0.9f), this.lookupFilter);
                        break;
                    case 218:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_medical);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 219:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_paparazzi);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.35f, 0.8f), this.lookupFilter);
                        break;
                    case 220:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_cartoon_chari);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 221:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_cartoon_vintage);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 222:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_cartoon_sweetcandy);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                        filter = this.lookupFilter;
                        break;
                    case 223:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_dokdo);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0f, 0f, 0f }, 0.2f, 0.9124f), this.lookupFilter);
                        break;
                    case 224:
                        lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_green_red);
                        this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                        filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                                new float[] { 0.1f, 0.1f, 0.1f }, 0.45f, 0.923f), this.lookupFilter);
                        break;
                }
            } catch (Exception e) {
                // a failed load leaves the filter unset
            }
        } else if (type == 45) {
            switch (index) {
                case 200:
                    filter = new PassThroughFilter();
                    break;
                case 201:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_vintage_red);
                    // Overlay textures go through the same loader as the colour tables, so they
                    // use the same skip table.
                    overlayBitmap = loadLookupBitmap(resources, R.raw.a_30_texture04);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    // In this form the lookup stage comes first and the blend stage follows, with
                    // the overlay bitmap as the blend source.
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new TextureOverlayFilter(
                            overlayBitmap));
                    break;
                case 202:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_bri_2);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 203:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_pinkylove);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.t_2_lighten);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new MaxBlendFilter(overlayBitmap));
                    break;
                case 204:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_sutro);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.vinnet_sutro_overlay);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new VignetteOverlayFilter(overlayBitmap));
                    break;
                case 205:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_mushmellow);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.t_5_vinet);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new NormalBlendFilter(overlayBitmap));

                    break;
                case 206:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_ifonly);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 207:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_xoxo);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");

                    filter = new ToneCurveLookupFilter(new ToneParams(new PointF(0.5f, 0.5f),
                            new float[] { 0.1f, 0.1f, 0.1f }, 0.4f, 0.95f), this.lookupFilter);
                    break;
                case 208:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_oops);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 209:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_moonlight);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.vinnet_f_1);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new OverlayBlendFilter(overlayBitmap));
                    break;
                case 210:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_n1);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.vinnet_g_1);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    // The overlay loaded just above is not passed to this filter. It is only held
                    // so it can be recycled on the next call.
                    filter = new ToneCurveLookupFilter(this.lookupFilter);
                    break;
                case 211:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_vintage_blue);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.a_14_texture03);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new ScreenBlendFilter(overlayBitmap));
                    break;
                case 212:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_pinkbaby);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 213:
                    // The lookup is shared with index 211, but the overlay differs.
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_vintage_blue);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.vinnet_f_1);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new ScreenBlendFilter(overlayBitmap));
                    break;
                case 214:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_milkskin);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.vinnet_e_2);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new OverlayBlendFilter(overlayBitmap));
                    break;
                case 215:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_vintage_b);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.a_16_texture2_1224);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new OverlayBlendFilter(overlayBitmap));
                    break;
                case 216:
                    // This is the same resources and chain as index 209.
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_moonlight);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.vinnet_f_1);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new OverlayBlendFilter(overlayBitmap));
                    break;
                case 217:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_vintage_blue_weak);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.vinnet_e_2);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new OverlayBlendFilter(overlayBitmap));
                    break;
                case 218:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.dacho_clut);
                    overlayBitmap = loadLookupBitmap(resources, R.raw.surubu_multiply_blend_480);

                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = new ToneCurveLookupFilter(this.lookupFilter, new NormalBlendFilter(overlayBitmap));
                    break;
                case 219:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_cross);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 220:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.kabi_clut_before);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 221:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_babyface);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 222:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.town_clut_before);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 223:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.jaejungim_4);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 224:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.lookup_jaejungim_bw);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 225:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.inkel);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 226:
                    // No bitmap is loaded here. The previous lookup filter stays in
                    // this.lookupFilter.
                    fadeFilter = new FadeFilter();
                    filter = fadeFilter;
                    break;
                case 227:
                    filter = new VignetteFilter();
                    break;
            }
        } else if (type == 46) {
            switch (index) {
                case 200:
                    filter = new PassThroughFilter();
                    break;
                case 201:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t1);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 202:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t2);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 203:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t3);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 204:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t4);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 205:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t5);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 206:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t6);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 207:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t7);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 208:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t8);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 209:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t9);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 210:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t10);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 211:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t11);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 212:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t12);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 213:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t13);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 214:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.elephant);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 215:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t15);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 216:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t16);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 217:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t17);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 218:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t18);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 219:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t19);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 220:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t20);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 221:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t21);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 222:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t22);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 223:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t23);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 224:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t24);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 225:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t25);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 226:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t26);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 227:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.ceremony);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 228:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t28);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 229:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t29);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 230:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t30);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 231:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t31);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 232:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.t32);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
            }
        } else if (type == 47) {
            switch (index) {
                case 200:
                    filter = new PassThroughFilter();
                    break;
                case 201:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.planet);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 202:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.sexylib);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 203:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c3);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 204:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c4);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 205:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c5);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 206:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c6);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 207:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c7);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 208:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c8);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 209:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c9);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 210:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c10);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 211:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c11);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 212:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c12);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 213:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c13);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 214:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c14);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 215:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c15);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 216:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c16);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 217:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c17);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 218:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c18);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 219:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c19);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 220:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.c20);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 221:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.u1);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 222:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.u2);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 223:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.u3);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
                case 224:
                    lookupBitmap = loadLookupBitmap(resources, R.raw.u4);
                    this.lookupFilter = new LookupTableFilter(lookupBitmap, "aa");
                    filter = this.lookupFilter;
                    break;
            }
        }

        return filter;
    }

    public LookupTableFilter getLookupFilter() {
        return lookupFilter;
    }

    public FadeFilter getFadeFilter() {
        return fadeFilter;
    }

    /**
     * Reads a raw resource, drops byte runs named by the native skip table, and decodes what
     * remains. It returns null if resources are missing, the table is empty, or decoding or
     * reading fails.
     */
    public Bitmap loadLookupBitmap(Resources resources, int resId) {
        if (resources == null) {
            return null;
        }

        // The native table is fetched only while no offsets are held. If it was empty, it is
        // fetched again on the next call.
        if (offsets.size() == 0) {
            int[] filters = ImageNativeLibrary.loadCandyFilters();

            // entries alternate: block offset, then number of bytes to skip
            for (int i = 0; i < filters.length; i++) {
                // Even positions go to offsets and odd positions go to skipLengths. An odd-length
                // table leaves one extra offset with no skip.
                if (i % 2 == 0) {
                    offsets.add(filters[i]);
                } else {
                    skipLengths.add(filters[i]);
                }

                // Every table entry is logged at error level each time the table is fetched.
                Logger.error("loadFilter init " + filters[i]);
            }
        }

        if (offsets.size() == 0) {
            return null;
        }

        if (skipLengths.size() == 0) {
            return null;
        }

        // Working copies are consumed entry by entry while reading. The shared lists stay intact
        // for the next load.
        ArrayList<Integer> tmp_offsets = new ArrayList<Integer>();
        tmp_offsets.addAll(offsets);

        ArrayList<Integer> tmp_skipLengths = new ArrayList<Integer>();
        tmp_skipLengths.addAll(skipLengths);

        Bitmap bitmap = null;

        InputStream input = resources.openRawResource(resId);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Offsets count read calls into this 1024-byte buffer, not bytes. A short read still
        // counts as one step.
        byte[] buffer = new byte[1024];

        try {
            int bufferRead = 0;
            int lastBufferReadCnt = 0;

            // An offset of 0 means bytes are skipped before anything is read. For example, offsets
            // [0, 3] with skips [16, 8] drop the first 16 bytes, then drop 8 more after the third
            // read.
            if (tmp_offsets.get(0) == 0) {
                // The skip result is not checked, so a short skip drops fewer bytes than listed.
                input.skip(tmp_skipLengths.get(0));
                tmp_offsets.remove(0);
                tmp_skipLengths.remove(0);
            }

            // Bytes are copied out before the skip test. A skip therefore removes bytes that
            // follow the current read, never bytes within it.
            while ((bufferRead = input.read(buffer)) != -1) {
                bos.write(buffer, 0, bufferRead);

                lastBufferReadCnt++;

                if (tmp_offsets.size() > 0 && tmp_skipLengths.size() > 0) {
                    // Only the head entry is checked against the read count, so offsets must rise
                    // in the order the table lists them. An offset already passed never matches,
                    // and the entries after it are never reached.
                    if (lastBufferReadCnt == tmp_offsets.get(0)) {
                        input.skip(tmp_skipLengths.get(0));
                        tmp_offsets.remove(0);
                        tmp_skipLengths.remove(0);
                    }

                }
            }

            // toByteArray never returns null. An empty result makes decodeByteArray return null.
            byte[] buff = bos.toByteArray();
            if (buff != null) {
                bitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
            }

            // The streams are closed only on success. After an exception the resource stream stays
            // open.
            bos.close();
            input.close();
        } catch (Exception e) {
            // Any read failure returns null instead of a partly read image.
            Logger.error("loadFilter error : " + e.getLocalizedMessage());
        }
        return bitmap;

    }
}
