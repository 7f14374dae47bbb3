// Stand-in for the support library's Fragment: the framework names on the obfuscated base.
package android.support.v4.app;

public class Fragment extends android.support.v4.a.j {
}
