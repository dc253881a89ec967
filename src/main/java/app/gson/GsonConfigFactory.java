/*
 * Builds a Gson configuration for saving and restoring graphic items. Uri and Matrix values go
 * through their own converters, fields of four helper types are dropped, and seven item classes
 * are created through constructors that take an Android Context. The builder is returned without
 * calling create(), so a caller can add more settings first. Every instance creator captures the
 * one Context passed in, so all items restored by the resulting Gson share it.
 */
package app.gson;

import android.content.Context;
import android.graphics.Matrix;
import android.net.Uri;

import com.jalralin.graphicproc.graphicsitems.ActionRunner;
import com.jalralin.graphicproc.graphicsitems.CanvasDrawable;
import com.jalralin.graphicproc.graphicsitems.GraphicItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem;
import com.jalralin.graphicproc.graphicsitems.StickerItem;
import com.jalralin.graphicproc.graphicsitems.ImageItem3;
import com.jalralin.graphicproc.graphicsitems.ImageItem4;
import com.jalralin.graphicproc.graphicsitems.ItemGroup;
import com.jalralin.graphicproc.graphicsitems.ItemMatrixState;
import com.jalralin.graphicproc.graphicsitems.ShapeGraphicItem;
import com.jalralin.graphicproc.graphicsitems.TextItem;
import com.jalralin.graphicproc.gson.MatrixTypeConverter;
import com.jalralin.graphicproc.gson.UriTypeConverter;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class GsonConfigFactory {
    /**
     * The context is used each time an item is deserialized, not when this method runs, so it must
     * stay usable for as long as the resulting Gson is.
     */
    public GsonBuilder createGson(final Context context) {
        // 16, 128 and 8 exclude final, transient and static fields
        GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Uri.class, new UriTypeConverter()).registerTypeAdapter(Matrix.class, new MatrixTypeConverter()).excludeFieldsWithModifiers(16, 128, 8);
        GsonBuilder configured = builder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes attributes) {
                // Returning false leaves field filtering to the modifier rule above; only whole
                // types are skipped below.
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> cls) {
                // A field is left out of both output and input when its declared type is, extends
                // or implements one of these four types. For items built by the creators below,
                // such fields keep whatever the constructor set.
                return GraphicItem.ItemMarker.class.isAssignableFrom(cls) || ItemMatrixState.class.isAssignableFrom(cls) || CanvasDrawable.class.isAssignableFrom(cls) || ActionRunner.class.isAssignableFrom(cls);
            }
        });
        // registerTypeAdapter with an InstanceCreator matches the exact class only, so a subclass
        // not listed here is not built through these creators. Gson then fills each field present
        // in the JSON into the returned object, overwriting the constructor's value.
        return configured.registerTypeAdapter(ItemGroup.class, new InstanceCreator<ItemGroup>() {
            @Override
            public ItemGroup createInstance(Type type) {
                return new ItemGroup(context);
            }
        }).registerTypeAdapter(ShapeGraphicItem.class, new InstanceCreator<ShapeGraphicItem>() {
            @Override
            public ShapeGraphicItem createInstance(Type type) {
                return new ShapeGraphicItem(context);
            }
        }).registerTypeAdapter(TextItem.class, new InstanceCreator<TextItem>() {
            @Override
            public TextItem createInstance(Type type) {
                return new TextItem(context);
            }
        }).registerTypeAdapter(StickerItem.class, new InstanceCreator<StickerItem>() {
            @Override
            public StickerItem createInstance(Type type) {
                return new StickerItem(context);
            }
        }).registerTypeAdapter(ImageItem.class, new InstanceCreator<ImageItem>() {
            @Override
            public ImageItem createInstance(Type type) {
                return new ImageItem(context);
            }
        }).registerTypeAdapter(ImageItem4.class, new InstanceCreator<ImageItem4>() {
            @Override
            public ImageItem4 createInstance(Type type) {
                return new ImageItem4(context);
            }
        }).registerTypeAdapter(ImageItem3.class, new InstanceCreator<ImageItem3>() {
            @Override
            public ImageItem3 createInstance(Type type) {
                return new ImageItem3(context);
            }
        });
    }
}
