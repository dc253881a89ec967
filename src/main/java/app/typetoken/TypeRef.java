/*
 * Captures a full generic type at runtime, including its type arguments, using Gson's type
 * helpers. Subclassing with a type argument, as in new TypeRef<List<String>>() {}, reads that
 * argument from the generic superclass, while of and fromType wrap an explicit Type. In every case
 * the type is canonicalized and its raw class and hash are computed once, so equals compares
 * canonical types.
 */
package app.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeRef<T> {
    final int hash;
    final Type rawType;
    final Class<? super T> rawClass;

    protected TypeRef() {
        // Throws when subclassed without a type argument. For List<String>, rawClass becomes List.
        this.rawType = resolveSuperclassType(getClass());
        this.rawClass = (Class<? super T>) $Gson$Types.getRawType(this.rawType);
        this.hash = this.rawType.hashCode();
    }

    TypeRef(Type type) {
        this.rawType = $Gson$Types.canonicalize(com.google.gson.internal.$Gson$Preconditions.checkNotNull(type));
        this.rawClass = (Class<? super T>) $Gson$Types.getRawType(this.rawType);
        this.hash = this.rawType.hashCode();
    }

    public static <T> TypeRef<T> of(Class<T> type) {
        return new TypeRef<>(type);
    }

    public static TypeRef<?> fromType(Type type) {
        return new TypeRef<>(type);
    }

    /**
     * Only the first actual type argument of the direct superclass is used.
     */
    static Type resolveSuperclassType(Class<?> rawClass) {
        Type superClass = rawClass.getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return this.rawClass;
    }

    public final Type getType() {
        return this.rawType;
    }

    @Override // java.lang.Object
    public final boolean equals(Object o) {
        return (o instanceof TypeRef) && $Gson$Types.equals(this.rawType, ((TypeRef) o).rawType);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return this.hash;
    }

    @Override // java.lang.Object
    public final String toString() {
        return $Gson$Types.typeToString(this.rawType);
    }
}
