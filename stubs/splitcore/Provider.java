// Stand-in for the Play Core split-install library's internal provider interface (Play Core is
// served by Google's Maven repository, not Maven Central): supplies an instance on request.
package splitcore;

public interface Provider<T> {
    T get();
}
