/*
 * Holds an ordered list of lazily loaded URI textures, built from a list of URIs, fetched by index
 * and deleted together.
 */
package app.image;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

public class TextureCache2 {
    private final String TAG = "TextureCache";
    private final List<UriTexture> textures = new ArrayList<>();

        public TextureCache2() {
        }

        public void addUris(Context context, List<Uri> uris) {
            for (Uri uri : uris) {
                // Only records the URI; nothing is decoded or uploaded until one of the texture's
                // getters is called.
                this.textures.add(new UriTexture(context, uri));
            }
        }

        /**
         * textureId is read directly, bypassing UriTexture's lazy load. Never-loaded entries pass
         * INVALID_ID to OpenGlUtils.deleteTexture.
         */
        public void releaseAll() {
            for (TextureHolder textureHolder : this.textures) {
                OpenGlUtils.deleteTexture(textureHolder.textureId);
            }
            // After clearing, a second call deletes nothing.
            this.textures.clear();
        }

        public UriTexture get(int index) {
            // An out-of-range index returns null instead of throwing.
            if (index < 0 || index >= this.textures.size()) {
                return null;
            }
            return this.textures.get(index);
        }
    }
