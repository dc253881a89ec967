/*
 * Sets up a Gson builder for graphic items. It registers custom converters for Uri and Matrix,
 * adds field and class exclusions, and installs instance creators that build each item type with
 * the given Context. The builder is returned unbuilt, so callers can add settings before calling
 * create(). Every item the resulting Gson deserializes gets the Context captured here.
 */
package app.gsonconfig;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;

import com.jalralin.graphicproc.graphicsitems.CanvasDrawer;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.GridContainerItem;
import com.jalralin.graphicproc.graphicsitems.GridImageItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.MosaicItem;
import com.jalralin.graphicproc.graphicsitems.ReleaseCallback;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.graphicsitems.TransformHolder;
import com.jalralin.graphicproc.graphicsitems.WatermarkItem;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class GsonFactory {

    public GsonBuilder createGson(Context context) {
        // Uri and Matrix values go through the library converters instead of reflective field
        // access.
        return new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriTypeConverter())
                .registerTypeAdapter(Matrix.class, new MatrixTypeConverter())
                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                        // No field is skipped by its attributes; only the modifier rule and
                        // shouldSkipClass filter fields.
                        return false;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> type) {
                        // Fields whose type is one of these four or a subtype never appear in
                        // JSON, and on reading they keep whatever the constructor set.
                        return GraphicItem.ItemMarker.class.isAssignableFrom(type)
                                || TransformHolder.class.isAssignableFrom(type)
                                || CanvasDrawer.class.isAssignableFrom(type)
                                || ReleaseCallback.class.isAssignableFrom(type);
                    }
                })
                .registerTypeAdapter(GridContainerItem.class, new InstanceCreator<GridContainerItem>() {
                    @Override
                    public GridContainerItem createInstance(Type type) {
                        // Gson uses this instead of its own construction, so the item is made
                        // through its Context constructor and then filled from JSON.
                        return new GridContainerItem(context);
                    }
                })
                .registerTypeAdapter(GridImageItem.class, new InstanceCreator<GridImageItem>() {
                    @Override
                    public GridImageItem createInstance(Type type) {
                        return new GridImageItem(context);
                    }
                })
                .registerTypeAdapter(TextItem.class, new InstanceCreator<TextItem>() {
                    @Override
                    public TextItem createInstance(Type type) {
                        return new TextItem(context);
                    }
                })
                .registerTypeAdapter(StickerItem.class, new InstanceCreator<StickerItem>() {
                    @Override
                    public StickerItem createInstance(Type type) {
                        return new StickerItem(context);
                    }
                })
                .registerTypeAdapter(ImageItem.class, new InstanceCreator<ImageItem>() {
                    @Override
                    public ImageItem createInstance(Type type) {
                        return new ImageItem(context);
                    }
                })
                .registerTypeAdapter(MosaicItem.class, new InstanceCreator<MosaicItem>() {
                    @Override
                    public MosaicItem createInstance(Type type) {
                        return new MosaicItem(context);
                    }
                })
                .registerTypeAdapter(WatermarkItem.class, new InstanceCreator<WatermarkItem>() {
                    @Override
                    public WatermarkItem createInstance(Type type) {
                        // Gson matches these registrations by exact type, so a subclass without
                        // its own entry does not go through a Context constructor.
                        return new WatermarkItem(context);
                    }
                });
    }
}
