/*
 * Stand-in for the vendor dynamic-animation library's float property (obfuscated a.c_2, used by
 * b/a_2): a named float value of an object, read by a() and written by b().
 */
package a;

public abstract class c_2<T> {
    public final String name;

    public c_2(String name) {
        this.name = name;
    }

    public abstract float a(T object);

    public abstract void b(T object, float value);
}
