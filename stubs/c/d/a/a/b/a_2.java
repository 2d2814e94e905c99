// Stand-in for the Play services connection result: the code of why a connection failed.
package c.d.a.a.b;

public class a_2 {
    public final int a;

    public a_2(int errorCode) {
        this.a = errorCode;
    }
}
