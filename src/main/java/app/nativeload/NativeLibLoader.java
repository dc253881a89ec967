/*
 * Loads native libraries by name through a loader that defaults to System.loadLibrary.
 */
package app.nativeload;

public class NativeLibLoader {
    /**
     * Marked volatile, so every thread calling loadLibrary sees the current loader.
     */
    private static volatile LibraryLoader loader = new SystemLibraryLoader();

    public static class SystemLibraryLoader implements LibraryLoader {
        @Override // app.nativeload.NativeLibLoader.LibraryLoader
        public void loadLibrary(String name) {
            System.loadLibrary(name);
        }
    }

    public interface LibraryLoader {
        void loadLibrary(String str);
    }

    public static void loadLibrary(String name) {
        loader.loadLibrary(name);
    }
}
