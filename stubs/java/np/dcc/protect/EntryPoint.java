// Stand-in for the code-protection loader (np.dcc): its native code, which binds the protected
// classes' native methods, can't be had here, so stub() binds nothing.
package np.dcc.protect;

public final class EntryPoint {
    private EntryPoint() {
    }

    public static void stub(int index) {
    }
}
