/*
 * Stand-in for the vendor dynamic-animation library's float value holder (obfuscated a.d_2, used
 * by b/): one float, read by a() and written by b().
 */
package a;

public class d_2 {
    private float value;

    public d_2(float value) {
        this.value = value;
    }

    public float a() {
        return value;
    }

    public void b(float value) {
        this.value = value;
    }
}
